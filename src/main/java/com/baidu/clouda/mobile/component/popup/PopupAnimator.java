/*
 * Base for popup animations. It holds the source and destination views, plus a duration and an
 * interpolator that subclasses apply to the Animator they build; buildAnimator(true) produces the
 * show animation and false the hide one.
 */
package com.baidu.clouda.mobile.component.popup;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 动画基类
 */
public abstract class PopupAnimator {

    /**
     * Defaults used unless changed: 300 milliseconds with an accelerate-then-decelerate curve.
     */
    private long duration = 300;

    private TimeInterpolator timeInterpolator = new AccelerateDecelerateInterpolator();

    private Animator.AnimatorListener animatorListener;

    protected View mSrcView;
    protected View mDstView;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTimeInterpolator(TimeInterpolator timeInterpolator) {
        this.timeInterpolator = timeInterpolator;
    }

    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    public long getDuration() {
        return duration;
    }

    public TimeInterpolator getTimeInterpolator() {
        return timeInterpolator;
    }

    public Animator.AnimatorListener getAnimatorListener() {
        return animatorListener;
    }

    /**
     * PopupLayout calls this on each popup or dismiss, so a new Animator is built every time.
     */
    public abstract Animator buildAnimator(boolean popup);

    public void setSrcView(View mSrcView) {
        this.mSrcView = mSrcView;
    }

    public void setDstView(View mDstView) {
        this.mDstView = mDstView;
    }
}
