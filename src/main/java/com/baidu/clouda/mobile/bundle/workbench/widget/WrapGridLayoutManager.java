/*
 * Grid layout manager that sizes a wrap_content RecyclerView to its cells and, when a cell limit
 * is set, caps its height. The constructor turns a third argument that is not an orientation into
 * maxRows. setMeasuredDimension, which the support library's auto-measure calls after laying out
 * the children, rewrites the height spec before passing it on.
 */
package com.baidu.clouda.mobile.bundle.workbench.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

/**
 * GridLayoutManager for grids inside cards: with wrap_content the RecyclerView takes the size of
 * its cells (the support library's auto-measure does the summing). An orientation other than
 * HORIZONTAL (0) or VERTICAL (1) is taken as a cell limit for a vertical grid: the height stops at
 * ceil(limit / spanCount) rows, e.g. (context, 2, 6) shows at most 3 rows of 2.
 */
public class WrapGridLayoutManager extends GridLayoutManager {

    private final int maxRows;

    public WrapGridLayoutManager(Context context, int spanCount, int orientation) {
        // A spanCount below 1 is raised to 1. A third argument that is not an orientation makes
        // the grid vertical.
        super(context, Math.max(1, spanCount), isOrientation(orientation) ? orientation : VERTICAL, false);
        if (isOrientation(orientation)) {
            maxRows = 0;
        } else {
            int span = Math.max(1, spanCount);
            // Ceiling division: a limit of 7 with span 3 gives (7 + 2) / 3 = 3 rows. A limit of 0
            // or less sets no cap.
            maxRows = orientation > 0 ? (orientation + span - 1) / span : 0;
        }
        setAutoMeasureEnabled(true);
    }

    private static boolean isOrientation(int value) {
        return value == HORIZONTAL || value == VERTICAL;
    }

    @Override
    public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
        // The cap applies only when the height is not EXACTLY set and at least one child has been
        // laid out to measure a row from.
        if (maxRows > 0 && getChildCount() > 0 && View.MeasureSpec.getMode(hSpec) != View.MeasureSpec.EXACTLY) {
            View first = getChildAt(0);
            // The row height is taken from the first child, decoration insets included, plus its
            // vertical margins. All rows are taken to have that height.
            int rowHeight = getDecoratedMeasuredHeight(first);
            if (first.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams) {
                android.view.ViewGroup.MarginLayoutParams lp =
                        (android.view.ViewGroup.MarginLayoutParams) first.getLayoutParams();
                rowHeight += lp.topMargin + lp.bottomMargin;
            }
            // For example, 100 px rows, maxRows 3 and 8 px padding at top and bottom give a limit
            // of 316.
            int limit = rowHeight * maxRows + getPaddingTop() + getPaddingBottom();
            int size = View.MeasureSpec.getSize(hSpec);
            // UNSPECIFIED has no size to compare with, so it is always capped. Under AT_MOST, the
            // smaller of the parent's bound and the limit wins.
            if (View.MeasureSpec.getMode(hSpec) == View.MeasureSpec.UNSPECIFIED || limit < size) {
                hSpec = View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST);
            }
        }
        super.setMeasuredDimension(childrenBounds, wSpec, hSpec);
    }
}
