/*
 * Plain WebView subclass that reports each scroll change to one optional callback as horizontal
 * and vertical deltas, mirroring NuwaWrapperWebView.
 */
package com.baidu.clouda.mobile.bundle.jssdk;

import android.content.Context;
import android.webkit.WebView;

public class SystemWebView extends WebView {
    private OnScrollChangedCallback scrollChangedCallback;

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return scrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        this.scrollChangedCallback = onScrollChangedCallback;
    }

    public SystemWebView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldLeft, int oldT) {
        super.onScrollChanged(l, t, oldLeft, oldT);
        // Runs only when a callback is set. Moving from y=40 to y=25 reports (0, -15) after the
        // base class has handled the scroll.
        if (scrollChangedCallback != null) {
            scrollChangedCallback.onScroll(l - oldLeft, t - oldT);
        }
    }

    /**
     * Listener notified with the scroll offset deltas
     */
    public interface OnScrollChangedCallback {
        public void onScroll(int l, int t);
    }
}
