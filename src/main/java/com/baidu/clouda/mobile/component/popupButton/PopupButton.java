/*
 * Provides a Button that shows a caller-supplied view in a PopupWindow below itself. It switches
 * to a pressed look while the window is open and back to its normal look when the window is
 * dismissed. The background and right-hand drawable pairs and the popup sizing mode come from
 * styled attributes read at construction, while the text colors come from setters. setPopupWindow
 * stores the content view and installs innerClickListener. The window is built on the first later
 * click and reused until setPopupWindow is called again. Opening and closing are reported through
 * PopupButtonListener.
 */
package com.baidu.clouda.mobile.component.popupButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.WidgetUtils;

/**
 * 带弹出窗口的按钮，可以添加事件回调接口，可以完全自己传入自定义的pop弹框
 */

public class PopupButton extends Button implements PopupWindow.OnDismissListener {

    private Context context;

    private PopupButtonListener popupListener;
    //按钮被按下和正常状态下的字体颜色
    private int pressTextColor = -1;
    /**
     * -1 leaves the text color untouched. Because the constructor has already applied the normal
     * style, a color set here takes effect only at the next press or dismissal.
     */
    private int normalTextColor = -1;

    //按钮被按下和正常状态下的背景
    private int normalBgRes;
    /**
     * Each resource ID is -1 when its attribute is absent, and -1 means that part of the style is
     * not changed.
     */
    private int pressedBgRes;

    //按钮被按下和正常状态下右侧的图标
    private int normalDrawableRes;
    private int pressedDrawableRes;
    //按钮原有的内边距
    private int paddingTop;
    private int paddingLeft;
    private int paddingRight;
    /**
     * Captured once at construction and reapplied after every background change, since a
     * background drawable with its own padding can alter the view's padding.
     */
    private int paddingBottom;
    private int screenHeight;
    /**
     * Read once at construction and used as the popup size in full-screen mode.
     */
    private int screenWidth;
    /**
     * Stays null until the first click after setPopupWindow builds it.
     */
    private PopupWindow popupWindow;
    //设置显示popupwindows为填充父容器或者wrap_content
    private boolean matchParent;
    //非填充模式下popupwindow的宽度，为-1时使用屏幕宽高
    private float popupWidth;
    private View popupView;

    public PopupButton(Context context, AttributeSet attributes, int defStyle) {
        // Every constructor calls readAttributes before initPaddingAndScreen, because the normal
        // style applied there needs the attribute values.
        super(context, attributes, defStyle);
        this.context = context;
        readAttributes(context, attributes);
        initPaddingAndScreen(context);
    }

    public PopupButton(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.context = context;
        readAttributes(context, attributes);
        initPaddingAndScreen(context);
    }

    public PopupButton(Context context) {
        super(context);
        this.context = context;
        readAttributes(context, null);
        initPaddingAndScreen(context);
    }

    private OnClickListener innerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 不可重复快速点击
            if (WidgetUtils.isFastClick()) {
                return;
            }
            if (popupWindow == null) {
                if (popupView != null) {
                    LinearLayout contentView = new LinearLayout(context);
                    LinearLayout.LayoutParams layoutParams;
                    // In match-parent mode the supplied view spans the window's width. Otherwise
                    // it keeps its content size.
                    if (matchParent) {
                        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    popupView.setLayoutParams(layoutParams);
                    contentView.addView(popupView);
                    if (matchParent) {
                        int r = 0;
                        int g = 0;
                        int b = 0;
                        // An alpha of 60 out of 255 gives black at about 24% opacity, which dims
                        // whatever the full-screen window covers.
                        int alpha = 60;
                        contentView.setBackgroundColor(Color.argb(alpha, r, g, b));
                    } else {
                        contentView
                                .setBackgroundResource(R.drawable.commodity_search_list_background);
                    }
                    if (matchParent) {
                        popupWindow = new PopupWindow(contentView, screenWidth, screenHeight);
                    } else {
                        // popupWidth is a pixel dimension, and -1 means the attribute was absent.
                        // For example, 200.0 gives a window 200 px wide whose height wraps its
                        // content.
                        if (popupWidth != -1) {
                            popupWindow = new PopupWindow(contentView, (int) popupWidth,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                        } else {
                            popupWindow = new PopupWindow(contentView, screenWidth, screenHeight);
                        }
                    }
                    if (popupWindow != null) {
                        popupWindow.setAnimationStyle(R.style.PopupAnimation);
                        // Focus, a non-null background drawable and outside touchability together
                        // let the back key or a touch outside the window close it.
                        popupWindow.setFocusable(true);
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setOutsideTouchable(true);
                        // Every dismissal path ends in onDismiss, which restores the normal style
                        // and reports onHide.
                        popupWindow.setOnDismissListener(PopupButton.this);
                    }
                    // Taps that the supplied view does not consume reach this container, such as
                    // the dimmed area, and close the window.
                    contentView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });

                }
            }
            // onShow is reported and the pressed style is applied before the window appears.
            if (popupListener != null) {
                popupListener.onShow();
            }
            applyPressedStyle();
            if (matchParent) {
                // 下移动2完全遮挡掉button
                popupWindow.showAsDropDown(PopupButton.this, 0, 2);
            } else {
                popupWindow.showAsDropDown(PopupButton.this, 0, 0);
            }
        }
    };

    public OnClickListener getInnerOnClickListener() {
        return innerClickListener;
    }

    public void setPopupListener(PopupButtonListener listener) {
        this.popupListener = listener;
    }

    public void setPressTextColor(int color) {
        pressTextColor = color;
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
    }

    /**
     * Dropping the built window makes the next click rebuild it around the new view. Installing
     * innerClickListener replaces any click listener set earlier.
     */
    public void setPopupWindow(View view) {
        popupView = view;
        popupWindow = null;
        setOnClickListener(innerClickListener);
    }

    public View getPopupWindow() {
        return popupView;
    }

    public void hidePopup() {
        // Does nothing when no window is showing. Otherwise the dismissal runs onDismiss.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void hidePopup(PopupButton btn) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index into the popupBtn styleable. With a null AttributeSet, as
        // in the one-argument constructor, every value takes its default: -1 for resources, true
        // for matchParent and -1 for popupWidth.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.popupBtn);
        normalBgRes = a.getResourceId(0, -1);
        pressedBgRes = a.getResourceId(1, -1);
        normalDrawableRes = a.getResourceId(2, -1);
        pressedDrawableRes = a.getResourceId(3, -1);
        matchParent = a.getBoolean(4, true);
        popupWidth = a.getDimension(5, -1);
        // The TypedArray must not be read after recycle, so every value is copied into a field
        // first.
        a.recycle();
    }

    private void initPaddingAndScreen(Context context) {
        // Padding is saved before applyNormalStyle sets a background, so the padding from layout
        // or defaults is kept.
        paddingTop = getPaddingTop();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();
        applyNormalStyle();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    private void applyNormalStyle() {
        if (-1 != normalBgRes) {
            super.setBackgroundResource(normalBgRes);
            super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        if (-1 != normalDrawableRes) {
            Drawable drawable = getResources().getDrawable(normalDrawableRes);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set
            // explicitly to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Passing null for the other three sides removes any left, top or bottom compound
            // drawable.
            super.setCompoundDrawables(null, null, drawable, null);
        }
        if (-1 != normalTextColor) {
            super.setTextColor(normalTextColor);
        }
    }

    private void applyPressedStyle() {
        // Only the parts with a pressed value are changed. Any part without one keeps its normal
        // look while the window is open.
        if (-1 != pressedBgRes) {
            super.setBackgroundResource(pressedBgRes);
            super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        if (-1 != pressedDrawableRes) {
            Drawable drawable = getResources().getDrawable(pressedDrawableRes);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            super.setCompoundDrawables(null, null, drawable, null);
        }
        if (-1 != pressTextColor) {
            super.setTextColor(pressTextColor);
        }
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal, whether from hidePopup, a tap on the container or a touch
        // outside the window.
        applyNormalStyle();
        if (popupListener != null) {
            popupListener.onHide();
        }
    }

    /**
     * onShow fires just before the window is shown, and onHide fires after it has been dismissed.
     */
    public interface PopupButtonListener {
        public void onShow();

        public void onHide();
    }
}
