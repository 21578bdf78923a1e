/*
 * Wraps a title-less platform Dialog with chainable setup. setContentView and
 * setCanceledOnTouchOutside return this, so calls can be chained before show, as the chat list
 * does. The rounded background is applied only when a content view is set.
 */
package com.baidu.android.imbclient.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.baidu.clouda.mobile.crm.R;

/**
 * 白底圆角的简单对话框，内容是调用方给的一个 View（菜单列表、加载框等）。
 */
public class MaterialDialog {
    private final Dialog dialog;

    public MaterialDialog(Context context) {
        dialog = new Dialog(context);
        // requestWindowFeature must come before any content is set, so it is done in the
        // constructor.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public MaterialDialog setContentView(View view) {
        // 同一个 View 再次放入时先从旧的父容器取下
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.core_dialog_bg);
        }
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // dismiss does nothing when the dialog is not showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
