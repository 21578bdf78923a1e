/*
 * Builds the show and hide animations for a popup. The destination view grows from the on-screen
 * rectangle of the source view to its own full size at the origin, or shrinks back to it, while
 * fading in or out. Alpha, x, y and both scales run together in one AnimatorSet using the base
 * class duration and interpolator. The rectangle recorded on show is reused on hide.
 */
package com.baidu.clouda.mobile.component.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.utils.AnimationWrapper;

import junit.framework.Assert;

/**
 * 平移缩放的动画，复杂度取决于源View与子View的位置尺寸关系
 */
public class ScaleUpAnimator extends PopupAnimator {

    /**
     * Both views must be non-null; the assertion throws otherwise.
     */
    public ScaleUpAnimator(View src, View dst) {
        mSrcView = src;
        mDstView = dst;
        Assert.assertTrue(mSrcView != null && mDstView != null);
    }

    @Override
    public Animator buildAnimator(boolean popup) {
        //setShow Dst View
        Rect dstRect = new Rect(mDstView.getLeft(), mDstView.getTop(), mDstView.getRight(), mDstView.getBottom());
        // A destination not yet laid out has zero width, so a fixed rectangle is used instead,
        // which keeps the scale ratios below from dividing by zero.
        if (dstRect.width() == 0) {
            //处于jump状态
            ViewGroup viewParent = (ViewGroup) mDstView.getParent();
            Rect srcRect = new Rect(viewParent.getLeft(), viewParent.getTop(), viewParent.getRight(), viewParent.getBottom());
            dstRect = new Rect(0, 0, 720, 1280);
        }

        float alphaStart, alphaEnd;
        float xStart, xEnd;
        float yStart, yEnd;
        float scaleXStart, scaleXEnd;
        float scaleYStart, scaleYEnd;

        Rect srcRect = AnimationWrapper.getGlobalVisibleRect(mSrcView);

        if (popup) {
            //show
            srcRect = this.savedRect = srcRect;
            alphaStart = 0f;
            alphaEnd = 1f;
            xStart = srcRect.left;
            xEnd = 0;
            yStart = srcRect.top;
            yEnd = 0;
            // Example: a source 270 by 480 and a destination 1080 by 1920 start at scale 0.25 on
            // both axes and end at 1, with x moving from the source's left edge to 0.
            scaleXStart = (float) srcRect.width() / dstRect.width();
            scaleXEnd = 1;
            scaleYStart = (float) srcRect.height() / dstRect.height();
            scaleYEnd = 1;
        } else {
            //hide
            srcRect = savedRect != null ? this.savedRect : srcRect;
            alphaStart = 1;
            alphaEnd = 0f;
            xStart = 0;
            xEnd = srcRect.left;
            yStart = 0;
            yEnd = srcRect.top;
            scaleXStart = 1;
            scaleXEnd = (float) srcRect.width() / dstRect.width();
            scaleYStart = 1;
            scaleYEnd = (float) srcRect.height() / dstRect.height();
        }

        mDstView.setPivotX(1f);
        mDstView.setPivotY(1f);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mDstView, "alpha", alphaStart, alphaEnd);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(mDstView, "x", xStart, xEnd);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(mDstView, "y", yStart, yEnd);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mDstView, "scaleX", scaleXStart, scaleXEnd);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mDstView, "scaleY", scaleYStart, scaleYEnd);

        animatorSet.play(alpha).with(translateX).with(translateY).with(scaleX).with(scaleY);
        animatorSet.setDuration(getDuration());
        animatorSet.setInterpolator(getTimeInterpolator());
        return animatorSet;
    }

    private Rect savedRect;

}
