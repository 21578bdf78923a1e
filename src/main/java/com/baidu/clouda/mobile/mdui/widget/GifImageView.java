/*
 * Wraps an ImageView so one pair of calls animates whatever picture it shows. An Animatable
 * drawable is started and stopped by itself, and any other drawable is turned by a repeating
 * RotateAnimation on the view. The animating flag makes repeated start or stop calls do nothing,
 * and clear() can be called in any state.
 */
package com.baidu.clouda.mobile.mdui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The list footer's "loading" image. The picture comes from the layout (android:src).
 * startAnimation() plays it: an animated drawable (animation-list, animated image) runs its own
 * frames; a still picture turns round its centre. stopAnimation() halts it; clear() halts it and
 * drops the turning animation so nothing keeps a reference to the view.
 */
public class GifImageView extends ImageView {

    private static final long TURN_MILLIS = 1000;

    /**
     * Set by startAnimation and cleared by stopAnimation; it guards both, so start and stop only
     * take effect alternately.
     */
    private boolean animating;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        if (animating) {
            return;
        }
        animating = true;
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        } else {
            // Pivots at half the view's own width and height; one full turn every TURN_MILLIS with
            // a linear interpolator gives a steady spin with no easing at each repeat. The
            // one-argument startAnimation below is the View method, not this class's.
            RotateAnimation turn = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            turn.setDuration(TURN_MILLIS);
            turn.setRepeatCount(Animation.INFINITE);
            turn.setInterpolator(new LinearInterpolator());
            startAnimation(turn);
        }
    }

    public void stopAnimation() {
        if (!animating) {
            return;
        }
        animating = false;
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        clearAnimation();
    }

    public void clear() {
        stopAnimation();
        clearAnimation();
        setAnimation(null);
    }
}
