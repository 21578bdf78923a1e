/*
 * Runs view property animations that share a 300 ms duration, no start delay and an
 * accelerate-decelerate interpolator. The rotation and alpha helpers swap their start and end
 * values on a boolean. startScaleUpAnim grows a view from another view's on-screen rectangle to
 * its full size, and shrinks it back. The rectangle recorded by the appear call is kept in a
 * single static field and reused by the next disappear call, so appear and disappear are meant to
 * be paired in that order.
 */
package com.baidu.clouda.mobile.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimationWrapper {
	private static long mDuration = 300;

	private static long mStartDelay = 0;

	private static TimeInterpolator mTimeInterpolator = new AccelerateDecelerateInterpolator();

	/**
	 * Shared by every startScaleUpAnim call. An appear on a second view overwrites the rectangle
	 * the first view would shrink back to.
	 */
	private static Rect mSrcRect = null;

	public static long getDuration() {
		return mDuration;
	}

	public static long getStartDelay() {
		return mStartDelay;
	}

	public static TimeInterpolator getTimeInterpolator() {
		return mTimeInterpolator;
	}

	/**
	 * Uses the on-screen position plus the view's size, without clipping. For example, a 50x40
	 * view at (100, 200) gives left 100, top 200, right 150 and bottom 240. A view that is not yet
	 * laid out has zero size and gives an empty rect.
	 */
	public static Rect getGlobalVisibleRect(View targetView) {
		int[] location = new int[2];
		targetView.getLocationOnScreen(location);
		Rect rect = new Rect();
		rect.left = location[0];
		rect.top = location[1];
		rect.right = rect.left + targetView.getWidth();
		rect.bottom = rect.top + targetView.getHeight();
		return rect;
	}

	/**
	 * true rotates from 0 to 90 degrees, and false from 90 back to 0.
	 */
	public static void startRotate90Anim(View targetView, boolean flag,
			Animator.AnimatorListener listener) {
		if (targetView != null) {
			ObjectAnimator anim = null;
			if (flag) {
				anim = ObjectAnimator.ofFloat(targetView, "rotation", 0, 90);
			} else {
				anim = ObjectAnimator.ofFloat(targetView, "rotation", 90, 0);
			}

			anim.setDuration(getDuration());
			anim.setStartDelay(getStartDelay());
			anim.setInterpolator(getTimeInterpolator());
			if (listener != null) {
				anim.addListener(listener);
			}
			anim.start();
		}
	}

	/**
	 * true fades in from 0 to 1, and false fades out from 1 to 0.
	 */
	public static void startAlphaAnim(View targetView, boolean flag,
			Animator.AnimatorListener listener) {
		if (targetView != null) {
			ObjectAnimator anim = null;
			if (flag) {
				anim = ObjectAnimator.ofFloat(targetView, "alpha", 0, 1);
			} else {
				anim = ObjectAnimator.ofFloat(targetView, "alpha", 1, 0);
			}

			anim.setDuration(getDuration());
			anim.setStartDelay(getStartDelay());
			anim.setInterpolator(getTimeInterpolator());
			if (listener != null) {
				anim.addListener(listener);
			}
			anim.start();
		}
	}

	/**
	 * Worked example for appear: source rect (100, 200, 150, 240) and a 500x800 target give scaleX
	 * 50/500 = 0.1, scaleY 40/800 = 0.05, x from 100 to 0, y from 200 to 0 and alpha from 0 to 1.
	 * A target of zero width or height gives an infinite or NaN ratio rather than an exception.
	 */
	public static void startScaleUpAnim(View srcView, View targetView,
			boolean appearFlag, Animator.AnimatorListener listener) {
		if (srcView != null && targetView != null) {
			Rect srcRect = getGlobalVisibleRect(srcView);

			float alphaStart = 0.0f;
			float alphaEnd = 0.0f;
			float translateStartX = 0.0f;
			float translateEndX = 0.0f;
			float translateStartY = 0.0f;
			float translateEndY = 0.0f;
			float scaleStartX = 1.0f;
			float scaleEndX = 1.0f;
			float scaleStartY = 1.0f;
			float scaleEndY = 1.0f;

			if (appearFlag) {
				mSrcRect = srcRect;
				alphaStart = 0.0f;
				alphaEnd = 1.0f;
				translateStartX = srcRect.left;
				translateEndX = 0.0f;
				translateStartY = srcRect.top;
				translateEndY = 0.0f;
				scaleStartX = (float) srcRect.width() / targetView.getWidth();
				scaleEndX = 1.0f;
				scaleStartY = (float) srcRect.height() / targetView.getHeight();
				scaleEndY = 1.0f;
			} else {
				// Disappear prefers the rectangle saved by the last appear. Only if none was saved
				// does it use srcView's current position.
				if (mSrcRect != null) {
					srcRect = mSrcRect;
				}
				alphaStart = 1.0f;
				alphaEnd = 0.0f;
				translateStartX = 0.0f;
				translateEndX = srcRect.left;
				translateStartY = 0.0f;
				translateEndY = srcRect.top;
				scaleStartX = 1.0f;
				scaleEndX = (float) srcRect.width() / targetView.getWidth();
				scaleStartY = 1.0f;
				scaleEndY = (float) srcRect.height() / targetView.getHeight();
			}

			// The pivot is near the top-left corner, so scaling shrinks toward the point the x and
			// y animations move to. x and y are positions within the parent while the rect is in
			// screen coordinates, so the two line up only when the parent starts at the screen
			// origin.
			targetView.setPivotX(1.0f);
			targetView.setPivotY(1.0f);

			AnimatorSet as = new AnimatorSet();

			ObjectAnimator animAlpha = ObjectAnimator.ofFloat(targetView,
					"alpha", alphaStart, alphaEnd);
			ObjectAnimator animTransX = ObjectAnimator.ofFloat(targetView, "x",
					translateStartX, translateEndX);
			ObjectAnimator animTransY = ObjectAnimator.ofFloat(targetView, "y",
					translateStartY, translateEndY);
			ObjectAnimator animScaleX = ObjectAnimator.ofFloat(targetView,
					"scaleX", scaleStartX, scaleEndX);
			ObjectAnimator animScaleY = ObjectAnimator.ofFloat(targetView,
					"scaleY", scaleStartY, scaleEndY);

			if (listener != null) {
				as.addListener(listener);
			}

			// All five animators run together. The set's duration, delay and interpolator apply to
			// each of them.
			as.play(animAlpha).with(animTransX).with(animTransY)
					.with(animScaleX).with(animScaleY);
			as.setDuration(getDuration());
			as.setStartDelay(getStartDelay());
			as.setInterpolator(getTimeInterpolator());
			as.start();
		}
	}

}
