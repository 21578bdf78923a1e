/*
 * Stand-in for the feedback SDK's web client: hides the loading view when the page is done and
 * shows the "no network" view when it fails.
 */
package com.baidu.ufosdk.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class FeedbackWebViewClient extends WebViewClient {

    private final FeedbackViewPagerActivity activity;

    FeedbackWebViewClient(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.loadingView.setVisibility(View.GONE);
        activity.webView.setVisibility(View.GONE);
        activity.noNetworkView.setVisibility(View.VISIBLE);
    }
}
