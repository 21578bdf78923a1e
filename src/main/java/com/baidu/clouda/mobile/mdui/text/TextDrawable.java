/*
 * Paints a coloured circle or rectangle filling its bounds, with one white bold upper-case
 * character centred on it. The Builder cuts the input down to its first code point before the
 * private constructor stores it. draw() sizes the circle and the text from the current bounds on
 * every call, so the drawable has no intrinsic size and takes whatever bounds its host gives it.
 */
package com.baidu.clouda.mobile.mdui.text;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * A filled circle (or rectangle) with a short white text in the middle, e.g. the first letter of
 * a name as an avatar. Made with {@code TextDrawable.builder().buildRound(text, color)}.
 */
public class TextDrawable extends Drawable {

    private final String text;
    private final boolean round;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color, boolean round) {
        // A null text becomes empty, so draw() always has a string to pass to drawText.
        this.text = text != null ? text : "";
        this.round = round;
        fillPaint.setColor(color);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /** Round drawable showing the first character of text on color. */
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(firstChar(text), color, true);
        }

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(firstChar(text), color, false);
        }

        private static String firstChar(String text) {
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            // offsetByCodePoints keeps a surrogate pair whole: for a text starting with such a
            // pair, end is 2, not 1.
            int end = text.offsetByCodePoints(0, 1);
            return text.substring(0, end).toUpperCase();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (round) {
            // The radius is half the shorter side, so on 100 by 60 bounds it is 30 and the circle
            // stays inside them.
            float r = Math.min(b.width(), b.height()) / 2f;
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, fillPaint);
        } else {
            canvas.drawRect(b, fillPaint);
        }
        // Text size is 45% of the shorter side; ascent is negative and descent positive, so
        // subtracting half their sum lowers the baseline until the glyphs sit vertically centred.
        textPaint.setTextSize(Math.min(b.width(), b.height()) * 0.45f);
        float y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, b.exactCenterX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size, so the drawable simply fills the bounds it is given.
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }
}
