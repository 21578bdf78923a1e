/*
 * ImageView that clips its normal drawing to a shape. onDraw rebuilds a Path from the padded
 * content rectangle on every draw, as an oval or a rounded rectangle depending on the oval flag.
 * It clips the canvas to that path and lets ImageView draw inside. setOval and setCornerRadius
 * only store the value and invalidate.
 */
package com.baidu.clouda.mobile.mdui.image.joooonho;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cut to an oval (the default, for avatars) or to a rectangle
 * with rounded corners (setOval(false), setCornerRadius).
 */
public class SelectableRoundedImageView extends ImageView {

    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private boolean oval = true;
    private float cornerRadius;

    public SelectableRoundedImageView(Context context) {
        this(context, null);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default corner radius of 6 dp, used only when oval is false.
        cornerRadius = 6 * context.getResources().getDisplayMetrics().density;
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // An empty content area, before layout or when padding fills the view, is drawn without
        // clipping.
        if (rect.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        // The path is reused across draws, so it is reset before the new shape is added.
        clip.reset();
        if (oval) {
            clip.addOval(rect, Path.Direction.CW);
        } else {
            clip.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // save and restoreToCount keep the clip limited to the ImageView's own drawing.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
