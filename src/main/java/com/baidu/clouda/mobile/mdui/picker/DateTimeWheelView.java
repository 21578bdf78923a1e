/*
 * A WheelView whose rows are held in a DateTimeLinearLayout instead of a plain container. It
 * forwards two values to that layout: the column position, and the offset given to onDrawItems.
 * The position is also kept in a field so createItemsLayout can apply it to a layout built later,
 * whatever the order of calls.
 */
package com.baidu.clouda.mobile.mdui.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.clouda.mobile.mdui.wheel.kankan.WheelView;

/**
 * A wheel of the date-time picker: its rows sit in a {@link DateTimeLinearLayout}, which bends
 * them on a drum and paints the middle band in the selected colour. setCurrentPosition takes one
 * of the DateTimeLinearLayout.POSITION_* constants (where the column stands in the picker).
 */
public class DateTimeWheelView extends WheelView {

    private int currentPosition = DateTimeLinearLayout.POSITION_MIDDLE;

    public DateTimeWheelView(Context context) {
        super(context);
    }

    public DateTimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTimeWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The position is stored before the layout is touched, so a layout created afterwards starts
     * with it too; invalidate then redraws the wheel.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        ((DateTimeLinearLayout) getItemsLayout()).setCurrentPosition(position);
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected LinearLayout createItemsLayout() {
        DateTimeLinearLayout layout = new DateTimeLinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Applies the stored position so a newly built layout matches the last setCurrentPosition
        // call.
        layout.setCurrentPosition(currentPosition);
        return layout;
    }

    /**
     * The drum takes the rows layout as the visible area, so it holds just the visible rows (the
     * rows at the ends are bent away and hardly show).
     */
    @Override
    protected int getExtraItems() {
        return 0;
    }

    /**
     * Passes only the offset to the layout and does not call the base implementation.
     */
    @Override
    protected void onDrawItems(LinearLayout layout, int offset) {
        ((DateTimeLinearLayout) layout).setScrollYOffset(offset);
    }
}
