/*
 * Stand-in for the sign-in SDK's login web view. It is a plain WebView: loadLogin() shows an
 * empty page and marks this view as the login page waiting for a session. The session is made
 * by SapiAccountManager.getInstance().signIn(uid, username, displayname), which then calls this
 * view's OnFinishCallback.onFinish() on the main thread.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.webkit.WebView;

public class SapiWebView extends WebView {

    private OnFinishCallback onFinishCallback;

    public interface OnFinishCallback {
        void onFinish();
    }

    public SapiWebView(Context context) {
        super(context);
        SapiAccountManager.getInstance().setContext(context);
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        this.onFinishCallback = callback;
    }

    OnFinishCallback getOnFinishCallback() {
        return onFinishCallback;
    }

    public void loadLogin() {
        loadUrl("about:blank");
        SapiAccountManager.getInstance().setLoginView(this);
    }

    @Override
    public void destroy() {
        SapiAccountManager.getInstance().clearLoginView(this);
        super.destroy();
    }
}
