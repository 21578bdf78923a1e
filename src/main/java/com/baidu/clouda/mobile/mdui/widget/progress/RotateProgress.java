/*
 * Draws a faint full circle and a coloured arc whose start follows angle, which a repeating
 * ValueAnimator sweeps from 0 to 360 degrees every 900ms and passes to onDraw through invalidate.
 * The started flag records the caller's request, and the animator only carries it out. Detaching
 * cancels and drops the animator while started stays set, and attaching again makes a new
 * animator. When not started, the arc is drawn shorter and does not move.
 */
package com.baidu.clouda.mobile.mdui.widget.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate progress: a ring segment turning round a faint full ring. start() begins the
 * turning, stop() ends it, isStart() tells whether it has been started. A started view that is
 * detached pauses and goes on when attached again.
 */
public class RotateProgress extends View {

    private static final long TURN_MILLIS = 900;
    private static final int DEFAULT_COLOR = 0xFF2196F3;
    private static final float SWEEP = 270f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private ValueAnimator animator;
    /**
     * Set by start() and cleared by stop(); unlike the animator, it survives detachment.
     */
    private boolean started;
    /**
     * Degrees added to the arc's start angle; stop() resets it to 0, so a stopped ring rests at
     * its starting position.
     */
    private float angle;

    public RotateProgress(Context context) {
        this(context, null);
    }

    public RotateProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(DEFAULT_COLOR);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setColor(Color.argb(40, 0, 0, 0));
    }

    /** Colour of the turning segment. */
    public void setProgressColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public boolean isStart() {
        return started;
    }

    public void start() {
        started = true;
        // Also runs when the view is not attached; the animator then already exists, and
        // onAttachedToWindow leaves it alone.
        runAnimator();
    }

    public void stop() {
        started = false;
        cancelAnimator();
        angle = 0;
        invalidate();
    }

    private void runAnimator() {
        // At most one animator exists, so repeated start() calls do not stack turns.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                angle = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            runAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 32dp; resolveSize keeps it unless the parent's limit is smaller and
        // gives way to an exact size, such as the 36dp that LoadingView sets.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2f;
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The diameter leaves half a stroke on each side so the stroke stays inside the view:
        // 64x64px with a 6px stroke gives d = 58, and the oval starts at 3px.
        float d = Math.min(w, h) - 2 * half;
        if (d <= 0) {
            return;
        }
        float left = getPaddingLeft() + (w - d) / 2f;
        float top = getPaddingTop() + (h - d) / 2f;
        oval.set(left, top, left + d, top + d);
        canvas.drawOval(oval, trackPaint);
        // Canvas angles run clockwise from 3 o'clock, so subtracting 90 starts the arc at 12
        // o'clock; a started ring shows 270 degrees, a stopped one 90.
        canvas.drawArc(oval, angle - 90f, started ? SWEEP : SWEEP / 3f, false, ringPaint);
    }
}
