/*
 * Wraps another adapter and scales each bound item view up to full size. It supports both forms
 * the base adapter can use: two ObjectAnimators for scaleX and scaleY, or the view's own
 * ViewPropertyAnimator primed with the start scales. resetViewAnimation lets callers return a view
 * to its default transform.
 */
package com.baidu.clouda.mobile.bundle.order.animator.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.baidu.clouda.mobile.bundle.order.animator.internal.ViewHelper;

public class ScaleInAnimationAdapter extends AnimationAdapter {

    private static final float DEFAULT_SCALE = 1f;
    private static final float DEFAULT_START_SCALE = 0.5f;

    private final float startScaleX;
    private final float startScaleY;

    public ScaleInAnimationAdapter(RecyclerView.Adapter wrapped) {
        // By default the X scale starts at 1 and the Y scale at 0.5, so the default animation only
        // stretches the view vertically from half height.
        this(wrapped, DEFAULT_SCALE, DEFAULT_START_SCALE);
    }

    public ScaleInAnimationAdapter(RecyclerView.Adapter wrapped, float scaleX, float scaleY) {
        super(wrapped);
        startScaleX = scaleX;
        startScaleY = scaleY;
    }

    @Override
    protected Animator[] getAnimators(View view) {
        // Both animators are returned together, and the base adapter gives each one the same
        // duration and interpolator.
        return new ObjectAnimator[]{ObjectAnimator.ofFloat(view, "scaleX", startScaleX, 1), ObjectAnimator.ofFloat(view, "scaleY", startScaleY, 1)};
    }

    // 这个是直接用ViewPropertyAnimator动画绑定到view的
    @Override
    protected ViewPropertyAnimator getViewPropertyAnimators(View view) {
        ViewPropertyAnimator propertyAnimator = null;
        if (view != null) {
            propertyAnimator = view.animate();
        }

        // The start scales are set directly on the view before the animator targets 1. The
        // animation then runs from, say, 0.5 to 1, not from whatever scale the reused view last
        // had.
        if (propertyAnimator != null) {
            view.setScaleX(startScaleX);
            propertyAnimator.scaleX(1);
            view.setScaleY(startScaleY);
            propertyAnimator.scaleY(1);
        }
        return propertyAnimator;
    }
    //在不需要的时候清除动画~
    public void resetViewAnimation(View view) {
        // A null view is ignored, so callers may pass a view that is not there.
        if (view != null) {
            ViewHelper.clear(view);
        }

    }
}
