package com.baidu.clouda.mobile.bundle.order.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 *  自定义LinearLayoutManager,重写onMeasure方法，实现RecyclerView能够自适应不同高度WrapContent。
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    /**
     * Not read anywhere in this class; the orientation comes from the constructor arguments or the
     * LinearLayoutManager default.
     */
    private static final int defaultOrientation = 1;
    /**
     * Output buffer shared by every measureChild call: [0] is the width, [1] is the height, both
     * including margins.
     */
    private int[] childSizes = new int[2];

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Measures every item that both the recycler's state and the adapter hold (either may be ahead
     * of the other until the next layout), not just the visible ones. The sizes add up along the
     * scroll axis, and the cross axis comes from item 0 alone. Example: a vertical list with item
     * heights 40, 60 and 50 gives a height of 150, and the width is item 0's width.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        for (int i =0 ;i < Math.min(state.getItemCount(), getItemCount());i++) {
            final int position = i;
            final int unSpecified = View.MeasureSpec.makeMeasureSpec(position, View.MeasureSpec.UNSPECIFIED);
            measureChild(recycler, position, unSpecified, unSpecified, childSizes);
            if (getOrientation() == HORIZONTAL) {
                width = width + childSizes[0];
                if (position == 0) {
                    height = childSizes[1];
                }
            } else {
                height = height + childSizes[1];
                if (position == 0) {
                    width = childSizes[0];
                }
            }
        }
        // EXACTLY falls through on purpose: it replaces the summed size with the spec size.
        // AT_MOST and UNSPECIFIED keep the summed size.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        // Only the width is clamped to the spec size, and not under UNSPECIFIED, whose size sets no
        // limit. Under AT_MOST the height can exceed heightSize.
        setMeasuredDimension(widthMode == View.MeasureSpec.UNSPECIFIED ? width : Math.min(widthSize, width), height);
    }

    /**
     * 测量指定位置的子视图，计入父布局的padding，并把含外边距的宽高写入dimensions。
     *
     * @param recycler   Recycler
     * @param position   子视图位置
     * @param widthSpec  宽度测量规格
     * @param heightSpec 高度测量规格
     * @param dimensions 输出：[0]为宽度，[1]为高度
     */
        private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                  int heightSpec, int[] dimensions) {
            final View child = recycler.getViewForPosition(position);
            if (child != null) {
                final RecyclerView.LayoutParams p =
                        (RecyclerView.LayoutParams) child.getLayoutParams();

                final int hPadding = getPaddingLeft() + getPaddingRight();
                final int vPadding = getPaddingTop() + getPaddingBottom();

                final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        hPadding, p.width);
                final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        vPadding, p.height);

                child.measure(childWidthSpec, childHeightSpec);
                dimensions[0] = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                dimensions[1] = child.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // Each item is measured and then returned to the recycler, so measuring does not
                // keep one attached view per item.
                recycler.recycleView(child);
            }
        }
    }
