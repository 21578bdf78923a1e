/*
 * Measures a RecyclerView so it wraps its items instead of filling its parent, with an optional
 * cap of a number of item lengths. onMeasure measures each position through measureItem.
 * measureItem takes a view from the recycler, measures it with its margins into the shared
 * itemSizes buffer, and recycles it. Sizes along the orientation are summed and the cross size
 * comes from position 0. The result is then fitted to the parent's specs and to
 * maxDisplayItemCount before setMeasuredDimension.
 */
package com.baidu.clouda.mobile.bundle.workbench.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WrapLinearLayoutManager extends LinearLayoutManager {

    /**
     * Zero or less turns the cap off; a positive value limits the list's length along the
     * orientation to that many times one item's size.
     */
    private int maxDisplayItemCount = 0;

    /**
     * Reused buffer for the last measured item: index 0 is the width and index 1 the height, both
     * including margins.
     */
    private int[] itemSizes = new int[2];

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    public void setMaxDisplayItemCount(int maxDisplayItemCount) {
        this.maxDisplayItemCount = maxDisplayItemCount;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        int widthSpecMode = View.MeasureSpec.getMode(widthSpec);

        int heightSpecMode = View.MeasureSpec.getMode(heightSpec);

        int widthSpecSize = View.MeasureSpec.getSize(widthSpec);

        int heightSpecSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        // Ends up as the length of the first item whose size along the orientation is nonzero;
        // this is the unit that maxDisplayItemCount multiplies.
        int sum = 0;
        // Along the orientation the item sizes add up. Across it, the first item's size is used.
        // Both counts bound it: either the state's or the adapter's may be ahead until the next layout.
        for (int i = 0; i < Math.min(state.getItemCount(), getItemCount()); i++) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);

            int[] dimension = itemSizes;

            measureItem(recycler, i, widthMeasureSpec, heightMeasureSpec, dimension);

            if (getOrientation() == HORIZONTAL) {
                width += itemSizes[0];
                if (i == 0) {
                    height = itemSizes[1];
                }
                if (sum == 0) {
                    sum = width;
                }
            } else {
                height += itemSizes[1];
                if (i == 0) {
                    width = itemSizes[0];
                }
                if (sum == 0) {
                    sum = height;
                }

            }
        }

        // An exact parent size overrides the summed size; AT_MOST and UNSPECIFIED keep the summed
        // value.
        switch (widthSpecMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSpecSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
                break;

        }

        switch (heightSpecMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSpecSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:

                break;
        }

        // force the dimension
        if (widthSpecMode != View.MeasureSpec.UNSPECIFIED) {
            width = Math.min(widthSpecSize, width);
        }

        // Example: a vertical list with five items 40px tall and maxDisplayItemCount 3 gives a
        // height of min(200, 3 * 40) = 120, so three rows show and the rest scroll. The cap is
        // skipped when no item had a size, since sum stays 0.
        if (maxDisplayItemCount > 0 && sum > 0) {
            if (getOrientation() == HORIZONTAL) {
                width = Math.min(width, maxDisplayItemCount * sum);
            } else {
                height = Math.min(height, maxDisplayItemCount * sum);
            }
        }
        setMeasuredDimension(width, height);
    }

    private void measureItem(RecyclerView.Recycler recycler, int i, int widthMeasureSpec, int heightMeasureSpec,
            int[] dimension) {
        View view = recycler.getViewForPosition(i);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Parent padding is taken out of the spec, and the child's layout params choose exact,
            // wrap or match sizing.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                    p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                    p.height);
            view.measure(childWidthSpec, childHeightSpec);

            // Margins are added so the totals in onMeasure cover the whole space each item takes
            // in the list.
            dimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            dimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            recycler.recycleView(view); // 用完立即回收掉。
        }
    }
}
