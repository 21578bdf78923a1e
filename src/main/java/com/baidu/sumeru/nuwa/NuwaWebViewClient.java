/*
 * Routes a web view's navigation and page lifecycle events to its NuwaWebView host and the runtime
 * behind it. Links either load in the view or go to the system through an intent. Page start and
 * finish are posted to the host as messages, with the JS injection message posted once per load
 * through the host's jsInjected flag. A URL still containing a space after trimming is flagged at
 * page start and reported as a bad-URL error when the page finishes.
 */
package com.baidu.sumeru.nuwa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.sumeru.nuwa.api.INuwaInterface;
import com.baidu.sumeru.utils.LogUtils;

public class NuwaWebViewClient extends WebViewClient {
    private String logTag = NuwaWebViewClient.class.getSimpleName();

    private NuwaWebView webView;

    private INuwaInterface runtime;

    /**
     * Set by checkUrl on each page start and read in onPageFinished, so only the latest started
     * URL counts.
     */
    private boolean badUrl = false;

    public NuwaWebViewClient(NuwaWebView nuwaWebView) {
        this.webView = nuwaWebView;
        // The runtime is read once here, so the host's runtime must already be set when this
        // client is built.
        this.runtime = nuwaWebView.runtime;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.d(logTag, "shouldOverrideUrlLoading url: %s, isNetworkUrl: %b", url, URLUtil.isNetworkUrl(url));
        // Returning false lets the WebView load the URL itself, both when the plugin manager
        // claims it and when it stays on the current host.
        if (this.webView.pluginManager != null && webView.pluginManager.shouldOverrideUrlLoading(url)) {
            return false;
        } else {
            if (URLUtil.isNetworkUrl(url)
                    && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                return false;
            } else {
                // Non-network URLs and links to another site are handed to the system through an
                // ACTION_VIEW intent, away from the page's bridge
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    runtime.getActivity().startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // If starting the activity throws, the error is logged and false lets the
                    // WebView try the URL itself.
                    LogUtils.e(logTag, "Error to startActivity for url: " + url + ": " + e.toString());
                }
                return false;
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtils.d(logTag, "onPageStarted url: " + url);
        // Cleared on each new page so onPageFinished posts the injection message again.
        NuwaWebViewClient.this.webView.jsInjected = false;
        this.webView.postMessage("onPageStarted", url);
        checkUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtils.d(logTag, "onPageFinished url: " + url);
        if (!NuwaWebViewClient.this.webView.jsInjected) {
            this.webView.postMessage("onInjectNuwaJS", null);
            NuwaWebViewClient.this.webView.jsInjected = true;
        }
        this.webView.postMessage("onPageFinished", url);
        // Raised after the finish message, so the host sees onPageFinished before onReceivedError
        // for the same URL.
        if (badUrl) {
            this.onReceivedError(view, WebViewClient.ERROR_BAD_URL, "bad url", url);
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtils.d(logTag,
                "onReceivedError  errorCode: %d, failingurl: %s ",
                errorCode, failingUrl);
        view.stopLoading();
        // Failing URLs starting with "javascript" or "mqqwpa" are only logged; others, including
        // null, reach the runtime with the error code.
        if ((failingUrl == null || !failingUrl.startsWith("javascript")) && (failingUrl == null || !failingUrl.startsWith("mqqwpa"))) {
            this.runtime.onMessage("onReceivedError", errorCode);
        }
    }

    private void checkUrl(String url) {
        badUrl = false;
        if (!TextUtils.isEmpty(url)) {
            url = url.trim();
            if (url.indexOf(" ") != -1) {
                LogUtils.e(logTag, "Illegal url: " + url);
                badUrl = true;
            }
        }
    }

}
