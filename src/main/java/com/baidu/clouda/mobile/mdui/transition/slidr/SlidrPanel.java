/*
 * Runs the slide-to-close gesture for one Activity. onInterceptTouchEvent watches touches that
 * begin in the edge zone and claims the stream once the move along the slide direction passes the
 * touch slop. onTouchEvent then moves the content through setOffset and, on release, hands over to
 * settleTo, which animates back to 0 or off screen and then calls Callback.onClosed. The offset
 * field is shared by the scrim drawing, the status-bar blend and the animator.
 */
package com.baidu.clouda.mobile.mdui.transition.slidr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrConfig;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrInterface;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrPosition;

/**
 * Holds the Activity content and moves it sideways while the user drags from the edge. Draws the
 * scrim in the uncovered part. Package-private: reached only through {@link Slidr}.
 */
class SlidrPanel extends FrameLayout {

    interface Callback {
        void onClosed();
    }

    /**
     * Both the return and the close animation take this long, however far the content has to
     * travel.
     */
    private static final long SETTLE_MILLIS = 200;

    private final Activity activity;
    private final SlidrConfig config;
    private final Callback callback;
    private final Paint scrimPaint = new Paint();
    private final int touchSlop;
    private final float minFlingVelocity;

    private boolean locked;
    /**
     * tracking means the touch began in the edge zone and may still become a slide; dragging means
     * the slide has started and this panel owns the events. lock() clears both.
     */
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * Horizontal shift of the content in pixels: positive when sliding from the left, negative
     * from the right.
     */
    private float offset;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;

    private final SlidrInterface slidrInterface = new SlidrInterface() {
        @Override
        public void lock() {
            locked = true;
            tracking = false;
            dragging = false;
        }

        @Override
        public void unlock() {
            locked = false;
        }
    };

    SlidrPanel(Activity activity, SlidrConfig config, Callback callback) {
        super(activity);
        this.activity = activity;
        this.config = config;
        this.callback = callback;
        ViewConfiguration vc = ViewConfiguration.get(activity);
        touchSlop = vc.getScaledTouchSlop();
        // A sensitivity of 1 closes on a flick of about 400 dp/s, 0.5 needs about twice that.
        float density = activity.getResources().getDisplayMetrics().density;
        // The 0.1 floor keeps a sensitivity of 0 from dividing by zero and caps the needed speed
        // at ten times the base.
        minFlingVelocity = 400f * density / Math.max(0.1f, config.getSensitivity());
        scrimPaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    SlidrInterface getSlidrInterface() {
        return slidrInterface;
    }

    private boolean fromLeft() {
        // Any position other than RIGHT counts as sliding from the left.
        return config.getPosition() != SlidrPosition.RIGHT;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean inEdge(float x) {
        float size = config.getTouchSize();
        // A zero or negative size (the config default is -1) lets a slide start anywhere across
        // the width.
        if (size <= 0) {
            return true;
        }
        return fromLeft() ? x <= size : x >= getWidth() - size;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked || content() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A touch made while a settle animation runs is not tracked, so a new drag never
                // fights it.
                tracking = inEdge(downX) && (settleAnimator == null || !settleAnimator.isRunning());
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    float along = fromLeft() ? dx : -dx;
                    // The slide starts only after the finger moves past the slop in the slide
                    // direction and more sideways than vertically; a vertical move past the slop
                    // leaves the touch to the children. downX is reset so the content moves from
                    // this point instead of jumping by the slop.
                    if (along > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        downX = ev.getX();
                    } else if (Math.abs(dy) > touchSlop) {
                        tracking = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        if (dragging) {
            trackVelocity(ev);
        }
        // Returning true takes the rest of the gesture from the children, which then receive a
        // cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // A touch that started in the edge zone but landed on no child comes here.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !locked && inEdge(ev.getX())) {
                downX = ev.getX();
                downY = ev.getY();
                tracking = true;
                return true;
            }
            // Moves that arrive here still go through the intercept logic to decide whether the
            // slide begins.
            if (tracking && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                onInterceptTouchEvent(ev);
            }
            return tracking;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                // Clamping to one side keeps the content from moving past its resting place the
                // wrong way.
                setOffset(fromLeft() ? Math.max(0, dx) : Math.min(0, dx));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float velocity = 0;
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000);
                    velocity = velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // After the flip, a flick toward the closing side is positive for both edges.
                if (!fromLeft()) {
                    velocity = -velocity;
                }
                float fraction = getWidth() > 0 ? Math.abs(offset) / getWidth() : 0;
                // Only a real lift may close; a cancel always settles back. On a 1000 px panel
                // with threshold 0.25, a release at offset 300 gives 0.3 and closes, while one at
                // 200 needs a fast enough flick.
                boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (fraction > config.getDistanceThreshold() || velocity > minFlingVelocity);
                dragging = false;
                tracking = false;
                settleTo(close ? (fromLeft() ? getWidth() : -getWidth()) : 0, close);
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void setOffset(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationX(value);
        }
        updateStatusBar();
        invalidate();
    }

    private void settleTo(final float target, final boolean close) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        settleAnimator = ValueAnimator.ofFloat(offset, target);
        settleAnimator.setDuration(SETTLE_MILLIS);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The offset always ends on the exact target, and the callback fires only after a
                // close, once the screen has fully left.
                setOffset(target);
                if (close && callback != null) {
                    callback.onClosed();
                }
            }
        });
        settleAnimator.start();
    }

    private void updateStatusBar() {
        // -1 marks a colour as unset; both must be set, and setStatusBarColor only exists from API
        // 21.
        if (Build.VERSION.SDK_INT < 21 || config.getPrimaryColor() == -1
                || config.getSecondaryColor() == -1 || getWidth() == 0) {
            return;
        }
        // f runs from 0 at rest to 1 when the content is a full width away.
        float f = Math.min(1f, Math.abs(offset) / getWidth());
        activity.getWindow().setStatusBarColor(blend(config.getPrimaryColor(), config.getSecondaryColor(), f));
    }

    private static int blend(int from, int to, float f) {
        // Each channel moves linearly: blending 0 to 200 with f 0.25 gives 50.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (offset != 0 && getWidth() > 0) {
            float fraction = Math.min(1f, Math.abs(offset) / getWidth());
            // The scrim fades as the content leaves: start alpha 0.8 with a quarter of the width
            // uncovered gives 255 × 0.8 × 0.75 = 153.
            int alpha = (int) (255 * config.getScrimStartAlpha() * (1f - fraction));
            scrimPaint.setAlpha(alpha);
            // Only the uncovered strip is darkened: left of the content for a positive offset,
            // right of it for a negative one.
            if (offset > 0) {
                canvas.drawRect(0, 0, offset, getHeight(), scrimPaint);
            } else {
                canvas.drawRect(getWidth() + offset, 0, getWidth(), getHeight(), scrimPaint);
            }
        }
        // The scrim is painted first, so the children draw over it and it shows only where they
        // have moved away.
        super.dispatchDraw(canvas);
    }
}
