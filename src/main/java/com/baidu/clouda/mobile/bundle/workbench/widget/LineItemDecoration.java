/*
 * Draws thin separator lines for a RecyclerView in one of three modes fixed at construction. In
 * the list modes, getItemOffsets reserves room below or beside each item and onDraw paints into
 * that room. Both use the same last-position test, so reserved space and drawn lines stay in step.
 * Grid mode reserves nothing and paints over the cell edges instead. The colour and align id can
 * be changed later and are read on every onDraw.
 */
package com.baidu.clouda.mobile.bundle.workbench.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One-pixel lines for a RecyclerView.
 * <ul>
 * <li>mode 1 (LinearLayoutManager.VERTICAL): a line under every row but the last, across the
 * list. With {@link #setAlignId(int)} the line starts at the left edge of that child view of the
 * row.</li>
 * <li>mode 0 (HORIZONTAL): a line right of every item but the last.</li>
 * <li>mode {@link #MODE_GRID} (10): grid lines between cells, on the right and bottom edge of
 * every cell that has a neighbour there.</li>
 * </ul>
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {

    public static final int MODE_HORIZONTAL = 0;
    public static final int MODE_VERTICAL = 1;
    public static final int MODE_GRID = 10;

    private static final int DEFAULT_COLOR = 0xFFE5E5E5;

    private final int mode;
    private final Paint paint = new Paint();
    private final int lineSize;
    /**
     * 0 means no align view; onDraw checks for this.
     */
    private int alignId;
    private final int[] scratch = new int[2];

    public LineItemDecoration(Context context, int mode) {
        this.mode = mode;
        paint.setColor(DEFAULT_COLOR);
        paint.setStyle(Paint.Style.FILL);
        // The thickness is half a density-independent pixel, rounded down and never below 1 pixel.
        // Density 3.0 gives 1, density 4.0 gives 2, and density 1.0 gives 0, which is raised to 1.
        lineSize = Math.max(1, (int) (context.getResources().getDisplayMetrics().density * 0.5f));
    }

    public void setLineColor(int color) {
        paint.setColor(color);
    }

    /** In vertical mode the line begins at the left edge of the row's child view with this id. */
    public void setAlignId(int viewId) {
        alignId = viewId;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // An item being removed has NO_POSITION and is treated as the last one, so it gets no
        // space. With 5 items, positions 0 to 3 get a line and position 4 does not.
        boolean last = position == RecyclerView.NO_POSITION || position >= count - 1;
        if (mode == MODE_VERTICAL) {
            outRect.set(0, 0, 0, last ? 0 : lineSize);
        } else if (mode == MODE_HORIZONTAL) {
            outRect.set(0, 0, last ? 0 : lineSize, 0);
        } else {
            // Grid lines are drawn over the cell edges, so cells keep their size.
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = state.getItemCount();
        // Only attached children are visited, so lines follow what is on screen. The position
        // comes from the adapter, not from the child index.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bounds include the child's margins and translation, so lines move with items
            // while they animate.
            int left = child.getLeft() - lp.leftMargin + Math.round(child.getTranslationX());
            int top = child.getTop() - lp.topMargin + Math.round(child.getTranslationY());
            int right = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
            int bottom = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            if (mode == MODE_VERTICAL) {
                // This is the same last-item rule as in getItemOffsets: nothing is drawn below the
                // final row.
                if (position >= count - 1) {
                    continue;
                }
                // Without an align view, the line spans the inner width between the paddings.
                int start = parent.getPaddingLeft();
                if (alignId != 0) {
                    View align = child.findViewById(alignId);
                    if (align != null) {
                        // The align view's offset inside the row is added to left as computed
                        // above. If no view with that id is found, the start stays at the left
                        // padding.
                        start = left + offsetInside(align, child);
                    }
                }
                // Drawn inside the space getItemOffsets reserved, from bottom down lineSize
                // pixels.
                c.drawRect(start, bottom, parent.getWidth() - parent.getPaddingRight(), bottom + lineSize, paint);
            } else if (mode == MODE_HORIZONTAL) {
                if (position >= count - 1) {
                    continue;
                }
                // Drawn inside the space reserved on the item's right.
                c.drawRect(right, top, right + lineSize, bottom, paint);
            } else {
                // A cell whose right edge lies within lineSize of the inner right edge counts as
                // the last column and gets no right line. The line is drawn inside the cell, over
                // its last lineSize pixels.
                if (right < parent.getWidth() - parent.getPaddingRight() - lineSize) {
                    c.drawRect(right - lineSize, top, right, bottom, paint);
                }
                if (bottom < parent.getHeight() - parent.getPaddingBottom() - lineSize) {
                    // Likewise, a cell reaching the inner bottom edge gets no bottom line. Whether
                    // a cell is in the last row is judged from its place on screen, not from its
                    // adapter position.
                    c.drawRect(left, bottom - lineSize, right, bottom, paint);
                }
            }
        }
    }

    /** Horizontal distance from the left edge of row to the left edge of view inside it. */
    private int offsetInside(View view, View row) {
        int x = 0;
        View v = view;
        // Adds up getLeft from view up to row, excluding row itself. Each getLeft is relative to
        // its own parent, so the sum is the offset in row's coordinates. For example, a view at 16
        // inside a layout at 24 in the row gives 40.
        while (v != null && v != row) {
            x += v.getLeft();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        // Returns 0 when view is not inside row, so the line then starts at the row's left edge.
        return v == row ? x : 0;
    }
}
