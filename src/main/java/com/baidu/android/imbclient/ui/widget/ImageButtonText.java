/*
 * FrameLayout that stacks a full-size ImageView and a full-size centered TextView; the text is
 * added second, so it draws on top. Nothing here hides either child, so anything both of them hold
 * is drawn at once.
 */
package com.baidu.android.imbclient.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 图标或文字二选一的按钮（会话页输入栏右侧：“更多”图标，有文字时变成“发送”）。
 */
public class ImageButtonText extends FrameLayout {
    private ImageView imageView;
    private TextView textView;

    public ImageButtonText(Context context) {
        this(context, null);
    }

    public ImageButtonText(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // CENTER_INSIDE leaves the icon at its own size unless it is larger than the button, in
        // which case it is scaled down to fit.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The frame itself takes clicks; neither child is made clickable.
        setClickable(true);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /** 字号以像素计（调用方传 getDimension 的结果）。 */
    public void setTextSize(float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setColor(int color) {
        textView.setTextColor(color);
    }
}
