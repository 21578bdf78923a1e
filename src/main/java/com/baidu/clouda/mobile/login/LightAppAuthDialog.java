/*
 * Dialog whose whole content is a SapiWebView that starts loading the login page from the
 * constructor, before show() is called. The view reports the end of login through the given
 * callback. releaseMemory destroys the view and must be called once the dialog is finished with.
 */
package com.baidu.clouda.mobile.login;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.baidu.sapi2.SapiWebView;

/**
 * 对话框形式的登录页（LoginConstants.sUseDialogToLogin为true时使用）
 */
public class LightAppAuthDialog extends Dialog {
    private SapiWebView mWebView;

    public LightAppAuthDialog(Context context, LoginImpl.LoginFinishedCallback callback) {
        super(context);
        mWebView = new SapiWebView(context);
        mWebView.setOnFinishCallback(callback);
        setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.loadLogin();
    }

    /**
     * 释放登录页
     */
    public void releaseMemory() {
        if (mWebView != null) {
            mWebView.destroy();
            // Clearing the field makes any further call do nothing.
            mWebView = null;
        }
    }
}
