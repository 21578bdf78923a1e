/*
 * Draws two thin grey horizontal lines across its full width after its children are drawn, framing
 * a selection band around its vertical center. The band's size comes from the item height of the
 * first visible WheelView found in a depth-first search of its descendants. The search result is
 * cached once found, so later draws reuse it. Until a visible wheel is found, no lines are drawn
 * and the search repeats on each draw.
 */
package com.baidu.clouda.mobile.mdui.picker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.clouda.mobile.mdui.wheel.kankan.WheelView;

public class DateTimeFrameLayout extends FrameLayout {

	private static final int LINE_COLOR = 0xffd3d3d3;

	private Paint paint;
	private WheelView wheelView;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DateTimeFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initPaint();
	}

	public DateTimeFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	public DateTimeFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public DateTimeFrameLayout(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(LINE_COLOR);
		// One-pixel stroke for the band lines.
		paint.setStrokeWidth(1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the lines end up on top of the wheel.
		super.dispatchDraw(canvas);
		drawSelectionLines(canvas);
	}

	/**
	 * Example: layout height 300 and item height 40 give halfHeight 150, half item 20 and band
	 * half-height 24, so the lines fall at y=126 and y=174.
	 */
	private void drawSelectionLines(Canvas canvas) {
		WheelView wheel = getWheelView();
		if (wheel != null) {
			int width = getWidth();
			int halfHeight = getHeight() / 2;
			int itemHeight = wheel.getItemHeight() / 2;
			int selectionHeight = (int) (itemHeight * 1.2f);

			canvas.drawLine(0, halfHeight - selectionHeight, width,
					halfHeight - selectionHeight, paint);
			canvas.drawLine(0, halfHeight + selectionHeight, width,
					halfHeight + selectionHeight, paint);
		}
	}

	/**
	 * Depth-first and in child order, returning the first match. Children that are not VISIBLE are
	 * skipped together with their subtrees, and null comes back when nothing matches.
	 */
	private WheelView findWheelView(ViewGroup parent) {
		WheelView result = null;
		if (parent != null) {
			for (int i = 0, count = parent.getChildCount(); i < count; i++) {
				View child = parent.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					if (child instanceof WheelView) {
						result = (WheelView) child;
					} else if (child instanceof ViewGroup) {
						result = findWheelView((ViewGroup) child);
					}
				}
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The cache is filled only by a non-null result and is never cleared, so a wheel found once is
	 * used for every later draw.
	 */
	private WheelView getWheelView() {
		if (wheelView == null) {
			wheelView = findWheelView(this);
		}
		return wheelView;
	}
}
