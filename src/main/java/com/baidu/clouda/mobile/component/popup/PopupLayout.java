/*
 * A full-screen overlay that shows a content area over a background and runs a PopupAnimator to
 * bring it in and out. popup and dismiss only build and start an animator. The shared animator
 * listener drives a four-step status cycle (exit, entering, enter, exiting). It calls the
 * OnPopupListener to fill the content at the start of showing and to clear it at the end of
 * hiding. A PopupAnimator must be set before popup is called, and setting it points its
 * destination view at the content area.
 */
package com.baidu.clouda.mobile.component.popup;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.AnimationWrapper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 淡入淡出的layout
 */
public class PopupLayout extends FrameLayout {

    public enum PopupStatus {
        POPUP_STATUS_EXIT,
        POPUP_STATUS_ENTERING,
        POPUP_STATUS_ENTER,
        POPUP_STATUS_EXITING,
    }

    public interface OnPopupListener {
        void onFillContent(ViewGroup contentView);

        void onClearContent(ViewGroup contentView);

        void onStatusChanged(PopupStatus status);
    }

    @ViewInject(R.id.popupBg)
    private ViewGroup backgroundView;

    @ViewInject(R.id.popupContent)
    private ViewGroup contentView;

    /**
     * Starts at EXIT, matching the INVISIBLE state set in initView. isShowing is true in the three
     * other states; isShowed is true only in ENTER.
     */
    private PopupStatus status = PopupStatus.POPUP_STATUS_EXIT;

    private OnPopupListener popupListener;

    private PopupAnimator popupAnimator;

    public PopupLayout(Context context) {
        super(context);
        initView(context);
    }

    public PopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PopupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public PopupLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_popup_layout, this);
        ViewUtils.inject(this);
        setVisibility(INVISIBLE);
    }

    /**
     * Also swaps the background drawable, so the blur is applied only while the layout is visible.
     * The null check covers calls made before the views are injected.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (backgroundView != null) {
            backgroundView.setBackgroundResource(visibility == VISIBLE
                    ? R.drawable.blur_background : R.drawable.transparent_background);
        }
    }

    public boolean isShowing() {
        return status != PopupStatus.POPUP_STATUS_EXIT;
    }

    public boolean isShowed() {
        return status == PopupStatus.POPUP_STATUS_ENTER;
    }

    public void setOnPopupListener(OnPopupListener listener) {
        this.popupListener = listener;
    }

    public void setPopupAnimator(PopupAnimator animator) {
        popupAnimator = animator;
        popupAnimator.setDstView(contentView);
    }

    /**
     * Does nothing when no animator has been set.
     */
    public void dismiss() {
        if (popupAnimator != null) {
            Animator animator = popupAnimator.buildAnimator(false);
            animator.addListener(animatorListener);
            animator.start();
        }
    }

    public void popup() {
        Animator animator = popupAnimator.buildAnimator(true);
        animator.addListener(animatorListener);
        animator.start();
    }

    /**
     * Status moves only from EXIT or ENTER when an animation starts, and only from ENTERING or
     * EXITING when it ends. So calling popup while already shown, or dismiss while hidden, still
     * runs the animator but leaves status and visibility as they are. Cancel and repeat do not
     * change status.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public final void onAnimationStart(Animator animation) {
            switch (status) {
                case POPUP_STATUS_EXIT:
                    status = PopupStatus.POPUP_STATUS_ENTERING;
                    if (popupListener != null) {
                        popupListener.onStatusChanged(status);
                    }
                    // The layout becomes visible first, is then filled by the listener, then is
                    // faded in by AnimationWrapper alongside the popup animator.
                    setVisibility(VISIBLE);
                    if (popupListener != null) {
                        popupListener.onFillContent(contentView);
                    }
                    AnimationWrapper.startAlphaAnim(PopupLayout.this, true, null);
                    break;
                case POPUP_STATUS_ENTER:
                    status = PopupStatus.POPUP_STATUS_EXITING;
                    if (popupListener != null) {
                        popupListener.onStatusChanged(status);
                    }
                    AnimationWrapper.startAlphaAnim(PopupLayout.this, false, null);
                    break;
            }
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            switch (status) {
                case POPUP_STATUS_ENTERING:
                    status = PopupStatus.POPUP_STATUS_ENTER;
                    if (popupListener != null) {
                        popupListener.onStatusChanged(status);
                    }
                    break;
                case POPUP_STATUS_EXITING:
                    // Status is set to EXIT and reported before the content is cleared and the
                    // layout hidden, so a listener reading isShowing during onStatusChanged
                    // already gets false.
                    status = PopupStatus.POPUP_STATUS_EXIT;
                    if (popupListener != null) {
                        popupListener.onStatusChanged(status);
                    }
                    if (popupListener != null) {
                        popupListener.onClearContent(contentView);
                    }
                    setVisibility(INVISIBLE);
                    break;
            }
        }

        @Override
        public final void onAnimationCancel(Animator animation) {

        }

        @Override
        public final void onAnimationRepeat(Animator animation) {

        }
    };
}
