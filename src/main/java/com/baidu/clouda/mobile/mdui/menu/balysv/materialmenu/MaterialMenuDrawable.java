/*
 * Draws a three-stroke icon by linearly interpolating each stroke's endpoints between two rows of
 * SHAPES, chosen by the ordinals of from and to. The result is scaled into the largest square
 * centred in the bounds. setTransformation stores the pair and a clamped fraction, and
 * setIconState pins both ends to one shape. Each change calls invalidateSelf so the host redraws.
 * draw keeps no state of its own, so any pair and fraction can be set in any order.
 */
package com.baidu.clouda.mobile.mdui.menu.balysv.materialmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Menu icon of three strokes that morph between a burger, an arrow, an X and a check mark.
 * {@link #setTransformation(IconState, IconState, float)} draws a step between two shapes.
 */
public class MaterialMenuDrawable extends Drawable {

    /**
     * The ordinal order must match the row order of SHAPES, because draw indexes the table by
     * ordinal().
     */
    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    /** Three strokes a shape, each x1, y1, x2, y2 in a unit square. */
    private static final float[][] SHAPES = {
            {0.15f, 0.3f, 0.85f, 0.3f, 0.15f, 0.5f, 0.85f, 0.5f, 0.15f, 0.7f, 0.85f, 0.7f},
            {0.2f, 0.5f, 0.5f, 0.2f, 0.2f, 0.5f, 0.85f, 0.5f, 0.2f, 0.5f, 0.5f, 0.8f},
            {0.25f, 0.25f, 0.75f, 0.75f, 0.5f, 0.5f, 0.5f, 0.5f, 0.25f, 0.75f, 0.75f, 0.25f},
            {0.2f, 0.55f, 0.4f, 0.75f, 0.4f, 0.75f, 0.4f, 0.75f, 0.4f, 0.75f, 0.85f, 0.3f},
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IconState from = IconState.BURGER;
    private IconState to = IconState.BURGER;
    private float fraction;

    public MaterialMenuDrawable(int color, float strokeWidth) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setIconState(IconState state) {
        from = to = state;
        fraction = 0;
        invalidateSelf();
    }

    /** Shape at fraction (0..1) of the way from one state to the other. */
    public void setTransformation(IconState fromState, IconState toState, float value) {
        from = fromState;
        to = toState;
        // Values outside 0..1 are clamped: 1.3 draws exactly the to shape, and -0.2 draws the from
        // shape.
        fraction = Math.max(0f, Math.min(1f, value));
        invalidateSelf();
    }

    /** The state shown, or the one being moved to. */
    public IconState getIconState() {
        // Switches at the halfway point: a fraction of 0.4 reports from, and 0.5 reports to.
        return fraction >= 0.5f ? to : from;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Uses the shorter side so the strokes keep their proportions; for bounds (0,0,100,60)
        // size is 60, left is 50 - 30 = 20 and top is 0.
        float size = Math.min(b.width(), b.height());
        float left = b.exactCenterX() - size / 2f;
        float top = b.exactCenterY() - size / 2f;
        float[] a = SHAPES[from.ordinal()];
        float[] z = SHAPES[to.ordinal()];
        // Steps through the twelve numbers four at a time, one stroke per pass.
        for (int i = 0; i < 12; i += 4) {
            float x1 = lerp(a[i], z[i]);
            float y1 = lerp(a[i + 1], z[i + 1]);
            float x2 = lerp(a[i + 2], z[i + 2]);
            float y2 = lerp(a[i + 3], z[i + 3]);
            // A stroke whose two ends meet, such as a collapsed middle stroke, is skipped rather
            // than drawn as a round-capped dot.
            if (x1 == x2 && y1 == y2) {
                continue;
            }
            canvas.drawLine(left + x1 * size, top + y1 * size, left + x2 * size, top + y2 * size, paint);
        }
    }

    private float lerp(float a, float b) {
        // A fraction of 0 gives a and 1 gives b; going from 0.3 to 0.5 at fraction 0.25 gives 0.3
        // + 0.2 * 0.25 = 0.35.
        return a + (b - a) * fraction;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
