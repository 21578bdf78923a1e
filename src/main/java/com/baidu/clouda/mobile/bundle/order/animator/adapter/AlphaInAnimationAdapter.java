/*
 * Wraps another adapter and fades each bound item view in, animating alpha from a start value up
 * to 1 through the base adapter's binding logic. The one-argument constructor starts from fully
 * transparent.
 */
package com.baidu.clouda.mobile.bundle.order.animator.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AlphaInAnimationAdapter extends AnimationAdapter {

    private static final float DEFAULT_ALPHA = 0f;

    private final float startAlpha;

    public AlphaInAnimationAdapter(RecyclerView.Adapter wrapped) {
        this(wrapped, DEFAULT_ALPHA);
    }
    
    public AlphaInAnimationAdapter(RecyclerView.Adapter wrapped, float alpha) {
        super(wrapped);
        startAlpha = alpha;
    }

    @Override
    protected Animator[] getAnimators(View view) {
        // There is one animator per view: with startAlpha 0.3 the view runs from 0.3 to 1.
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1)};
    }
}
