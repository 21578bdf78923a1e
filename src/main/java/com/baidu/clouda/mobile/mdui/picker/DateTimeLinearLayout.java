/*
 * Draws a column of equal-height rows as if printed on a turning cylinder. On each draw it moves,
 * tilts about the X axis and narrows each child by its distance from the visible center, then
 * paints every child twice. The first pass uses the normal color, clipped to the areas above and
 * below a central band. The second pass uses the selected color at full width inside that band.
 * The scroll position comes in through setScrollYOffset, and setCurrentPosition pushes items and
 * the whole column left or right. The global visible rect and the first child's rect are captured
 * on the first draw and reused for every child and every later draw.
 */
package com.baidu.clouda.mobile.mdui.picker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.mdui.R;

public class DateTimeLinearLayout extends LinearLayout {

	/**
	 * Fraction of the curve radius used as the greatest sideways shift of an item.
	 */
	private static final float SCALE_RATIO = 0.2f;
	/**
	 * The curve radius is this share of the global visible height, e.g. 500 px gives 200 px.
	 */
	private static final float VISIBLE_RATIO = 0.4f;
	private static final float RAD_TO_DEG = (float) (180f / Math.PI);// 57.29578f
	private static final float DEG_TO_RAD = (float) (Math.PI / 180f);// 0.017453292f
	private static final float ONE_THIRD = 1.0f / 3;// 0.33333334f;

	public static final int POSITION_LEFT = 0;
	public static final int POSITION_MIDDLE = 1;
	public static final int POSITION_RIGHT = 2;
	public static final int POSITION_LEFT_LEFT = 3;
	public static final int POSITION_RIGHT_RIGHT = 4;

	private int textColorNormal;
	private int textColorSelected;

	/**
	 * With the middle position, neither the items nor the column move sideways.
	 */
	private int currentPosition = POSITION_MIDDLE;
	
	/**
	 * Both rects stay empty until the first dispatchDraw fills them, and they are then kept.
	 */
	private Rect visibleRect = new Rect();

	private Rect itemRect = new Rect();
	/**
	 * Added to each item's offset from center and subtracted from the clip bounds, so the band
	 * stays fixed while the rows scroll.
	 */
	private int scrollYOffset = 0;

	public DateTimeLinearLayout(Context context) {
		super(context);
		initColors(context);
	}

	public DateTimeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColors(context);
	}

	public DateTimeLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initColors(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DateTimeLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initColors(context);
	}
	
	private void initColors(Context context) {
		Resources resources = context.getResources();
		textColorNormal = resources.getColor(R.color.date_time_text_color_normal);
		textColorSelected = resources.getColor(R.color.date_time_text_color_selected);
	}

	public void setScrollYOffset(int scrollYOffset) {
		this.scrollYOffset = scrollYOffset;
	}
	
	private int getVisibleHeight() {
		return (int) (visibleRect.height() * VISIBLE_RATIO);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int selectionFrom = -1, selectionTo = -1;
		
		int heightSum = 0;
		int height = 0;
		float halfHeight = 0.0f;
		int childCount = getChildCount();
		// Captured only once, so later changes to the view's on-screen area are not picked up.
		if (visibleRect.isEmpty()) {
			getGlobalVisibleRect(visibleRect);
		}
		int visibleHeight = getVisibleHeight();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			//增加分支判断，避免重复获取子元素的矩形
			if (itemRect.isEmpty()) {
				child.getGlobalVisibleRect(itemRect);
			}
			// The pivot is the center of the cached rect, which is the same for every child.
			float centerX = getItemCenterX();
			float centerY = getItemCenterY();
			child.setPivotX(centerX);
			child.setPivotY(centerY);
			//该Item讲被渲染到Canvas时，在竖直方向上中心点相对于Canvas的竖直中心点的偏移量
			int yOffset = computeYOffset(heightSum);
			//根据上述的偏移量，计算该元素绕X轴旋转的角度
			float rotationX = computeRotationAngle(yOffset, visibleHeight);
			//根据上述的角度，计算该元素中心点在竖直方向上的投影距离
			int curveOffset = computeCurveOffset(visibleHeight, rotationX);
			//根据上述的线性平移距离，计算当该元素被渲染到Canvas时，其中心点应该被线性平移的距离
			float translateY = computeTranslationY(yOffset, curveOffset);
			//根据上述的线性平移距离，计算当该元素被渲染到Canvas时，其中心点应该被线性平移的距离
			float translateX = computeItemTranslationX(visibleHeight, curveOffset);
			//---最终，可以按上面的计算结果对当前元素进行变换
			child.setTranslationX(translateX);
			// Example with radius 200: yOffset 100 gives rotation −28.65°, curveOffset 95 (200·sin
			// 0.5), translateY −5, and a sideways shift of about 35.2 for side columns.
			child.setTranslationY(translateY);
			child.setRotationX(rotationX);
			// Every child is narrowed to 0.9 here, and only the rows in the band are set back to
			// full width in the second pass.
			child.setScaleX(getItemScale());

			// The row height is read from the first child only, so child i's offset uses heightSum
			// = i × height. The band half-height is 1.2 × half a row, e.g. a 40 px row gives 24.
			if (height == 0) {
				height = itemRect.height();
				float selectionHeight = (height >> 1) * 1.2f;
				halfHeight = selectionHeight;
			}
			heightSum += height;

			//分支条件中，re表示当前是否有“被选中”的item
			float re = Math.abs(curveOffset - (height >> 1));
			if (re <= halfHeight) {//item的中心点在该item刚被“绘制”到Canvas时，也应当落在选中区域内
				// Selection area
				if (selectionFrom < 0) {
					// The range runs from the first to the last child that qualifies, including
					// any children between them.
					selectionFrom = selectionTo = i;
				} else {
					selectionTo = i;
				}
			}
		}
		
		// The outer save holds the column's sideways shift and is undone by the final restore.
		canvas.save();
		float translateXColumn = computeColumnTranslationX(visibleHeight);
		canvas.translate(translateXColumn, 0);
		
		// The two clips are joined with UNION, leaving only the strips above and below the band,
		// centered on the visible rect's center and moved by the scroll offset.
		canvas.save();
		//get the rect except for the selection
		canvas.clipRect(
				0.0f,
				-scrollYOffset,
				getWidth(),
				visibleRect.centerY() - halfHeight - scrollYOffset);
		canvas.clipRect(
				0.0f,
				visibleRect.centerY() + halfHeight - scrollYOffset,
				getWidth(), visibleRect.height() - scrollYOffset, Region.Op.UNION);
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				((TextView)child).setTextColor(textColorNormal);
			}
			drawChild(canvas, child, getDrawingTime());
		}
		canvas.restore();

		// The second pass runs only if some child fell inside the band. It draws those rows again
		// on top, clipped to the band.
		if ((selectionFrom >= 0) && (selectionTo < childCount)) {
			canvas.save();
			canvas.clipRect(
					0.0f,
					visibleRect.centerY() - halfHeight - scrollYOffset,
					getWidth(),
					visibleRect.centerY() + halfHeight - scrollYOffset);
			for (int i = selectionFrom; i <= selectionTo; i++) {
				View view = getChildAt(i);
				if (view instanceof TextView) {
					((TextView)view).setTextColor(textColorSelected);
				}
				view.setScaleX(1.0f);// 没有缩放
				drawChild(canvas, view, getDrawingTime());
			}
			canvas.restore();
		}
		canvas.restore();
	}

	/**
	 * 该Item讲被渲染到Canvas时，在竖直方向上中心点相对于Canvas的竖直中心点的偏移量
	 * @param heightSum
	 * @return
	 */
	private int computeYOffset(int heightSum) {
		// Example: a 40 px row, heightSum 80, scroll 0 and visible center 300 give 20 + 80 − 300 =
		// −200.
		return (itemRect.height() >> 1) + heightSum + scrollYOffset - visibleRect.centerY();
	}

	/**
	 * 根据旋转角度，计算该元素中心点在竖直方向上的投影距离
	 * @param visibleHeight
	 * @param rotationX
	 * @return
	 */
	private static int computeCurveOffset(int visibleHeight, float rotationX) {
		// Returns |R·sin θ|, the straight-line height of a point at angle θ on a circle of radius
		// R. It is 0 at the center and at most R.
		return (int) Math.abs(visibleHeight
				* Math.sin(DEG_TO_RAD * rotationX));
	}

	/**
	 * 根据竖直方向上的偏移量，计算该元素绕X轴旋转的角度
	 * @param yOffset
	 * @param visibleHeight
	 * @return
	 */
	private static float computeRotationAngle(int yOffset, int visibleHeight) {
		// Treats the offset as an arc length on a circle of radius visibleHeight and converts it
		// to degrees, with the sign flipped. A zero radius, before any visible area is known,
		// gives no tilt.
		return (visibleHeight != 0) ? (-yOffset * RAD_TO_DEG / visibleHeight) : 0;
	}

	/**
	 * 根据偏移量与投影距离，计算该元素在竖直方向上应该被线性平移的距离
	 * @param yOffset
	 * @param curveOffset
	 * @return
	 */
	private static float computeTranslationY(int yOffset, int curveOffset) {
		// Moves the item's center from its straight-line distance to its projected distance toward
		// the center. Items exactly at the center are not moved.
		float translateY = 0;
		if (yOffset < 0) {
			translateY = Math.abs(yOffset) - curveOffset;
		} else if (yOffset > 0) {
			translateY = curveOffset - Math.abs(yOffset);
		}
		return translateY;
	}

	/**
	 * 计算该元素在水平方向上应该被平移的距离
	 * @param visibleHeight
	 * @param curveOffset
	 * @return
	 */
	private float computeItemTranslationX(int visibleHeight, int curveOffset) {
		float translateX = 0;
		if (visibleHeight != 0) {
			double longQ = visibleHeight * SCALE_RATIO;
			// Equals 0.2R·cos θ: the largest shift at the center, falling to 0 at curveOffset = R.
			// Example: R 200 and curveOffset 95 give sqrt(1600·0.7744) ≈ 35.2.
			float result = (float) Math.sqrt(longQ * longQ * (1.0f - curveOffset * curveOffset / ((1.0 * visibleHeight) * (1.0 * visibleHeight))));
			// Left columns shift items left and right columns shift them right. The middle
			// position, and any other value, leaves them unmoved.
			switch (currentPosition) {
				case POSITION_LEFT:
				case POSITION_LEFT_LEFT: {
					translateX = -result;
					break;
				}
				case POSITION_MIDDLE: {
					translateX = 0;
					break;
				}
				case POSITION_RIGHT:
				case POSITION_RIGHT_RIGHT: {
					translateX = result;
					break;
				}
			}
		}
		return translateX;
	}

	/**
	 * The column moves a third of the greatest item shift, the opposite way, e.g. R 200 gives
	 * +13.33 for left columns and −13.33 for right ones.
	 */
	private float computeColumnTranslationX(int visibleHeight) {
		float translateX = 0;
		if (visibleHeight != 0) {
			switch (currentPosition) {
				case POSITION_LEFT:
				case POSITION_LEFT_LEFT: {
					translateX = visibleHeight * SCALE_RATIO * ONE_THIRD;
					break;
				}
				case POSITION_MIDDLE: {
					break;
				}
				case POSITION_RIGHT:
				case POSITION_RIGHT_RIGHT: {
					translateX = -visibleHeight * SCALE_RATIO * ONE_THIRD;
					break;
				}
			}
		}
		return translateX;
	}

	private float getItemCenterX() {
		return itemRect.centerX();
	}

	private float getItemCenterY() {
		return itemRect.centerY();
	}

	private static float getItemScale() {
		return 0.9f;
	}

	/**
	 * Left columns align their content to the end and right columns to the start, so text leans
	 * toward the picker's middle. Any other value centers it.
	 */
	public void setCurrentPosition(int position) {
		currentPosition  = position;
		switch (position) {
			case POSITION_LEFT:
			case POSITION_LEFT_LEFT: {
				setGravity(Gravity.END);
				break;
			}
			case POSITION_RIGHT:
			case POSITION_RIGHT_RIGHT: {
				setGravity(Gravity.START);
				break;
			}
			default: {
				setGravity(Gravity.CENTER);
				break;
			}
		}
	}
}
