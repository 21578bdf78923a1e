/*
 * Returns a view's alpha, scale, translation and rotation to their default values, so a recycled
 * item view shows no leftover animation state.
 */
package com.baidu.clouda.mobile.bundle.order.animator.internal;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewHelper {
    // 清空动画
    public static void clear(View v) {
        ViewCompat.setAlpha(v, 1);
        ViewCompat.setScaleY(v, 1);
        ViewCompat.setScaleX(v, 1);
        ViewCompat.setTranslationY(v, 0);
        ViewCompat.setTranslationX(v, 0);
        ViewCompat.setRotation(v, 0);
        ViewCompat.setRotationY(v, 0);
        ViewCompat.setRotationX(v, 0);

        // The pivot goes back to the centre of the measured size: a 100 by 40 view gets pivot 50,
        // 20. Integer division truncates odd sizes.
        v.setPivotY(v.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(v, v.getMeasuredWidth() / 2);
        // Clears any interpolator left on the view's property animator.
        ViewCompat.animate(v).setInterpolator(null);
    }
}
