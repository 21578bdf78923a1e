/*
 * CompoundButton that removes the default button drawable, background and text and draws
 * everything itself in onDraw. The checked state picks the track colour and the knob side, and the
 * enabled state picks the alpha. Toggling and listener calls come from CompoundButton; this view
 * only measures to a default size and paints.
 */
package com.baidu.clouda.mobile.mdui.button.leaking;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round knob: the knob on the right and the track
 * in the theme colour mean on. A tap toggles it and tells the OnCheckedChangeListener, like any
 * CompoundButton.
 */
public class SlideSwitch extends CompoundButton {

    private static final int ON_COLOR = 0xFF4CAF50;
    private static final int OFF_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int defaultWidth;
    private final int defaultHeight;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Default content is 48 by 28 dp; at density 2 that is 96 by 56 px before padding.
        defaultWidth = (int) (48 * density);
        defaultHeight = (int) (28 * density);
        setClickable(true);
        setFocusable(true);
        setButtonDrawable(null);
        setBackgroundDrawable(null);
        setText(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the default plus padding unless the parent imposes an exact size or a
        // smaller maximum.
        setMeasuredDimension(resolveSize(defaultWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Track height is capped at width / 1.6: for 96 by 56 px content, 96 / 1.6 = 60, so h =
        // 56; for 80 by 56, h = 50.
        float h = Math.min(height, width / 1.6f);
        // Centres the track vertically in the leftover height.
        top += (height - h) / 2f;
        float radius = h / 2f;
        rect.set(left, top, left + width, top + h);
        paint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
        // setAlpha after setColor overrides the colour's own alpha; a disabled switch draws its
        // track at 120 of 255.
        paint.setAlpha(isEnabled() ? 255 : 120);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Knob is inset by a tenth of the track height: with h = 56, radius 28 and knob radius 28
        // - 5.6 = 22.4.
        float inset = h * 0.1f;
        float knobRadius = radius - inset;
        // The knob centre sits one track radius in from the right end when checked, or from the
        // left end otherwise, so it is concentric with the rounded cap.
        float cx = isChecked() ? left + width - radius : left + radius;
        // setColor also sets alpha, so the knob is fully opaque even when the track is dimmed.
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }
}
