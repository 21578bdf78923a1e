/*
 * Hosts an in-app browser page inside the framework's fragment. The URL comes from the fragment's
 * intent, the layout's WebView and ProgressBar are injected, and the WebView loads the URL when
 * the fragment is created. Two client objects drive the progress bar: the WebViewClient shows it
 * when a page starts and hides it on finish, load error or SSL error, and the WebChromeClient
 * pushes each progress value into it. The back key walks the WebView's history before falling back
 * to the framework, and the WebView is destroyed along with the fragment.
 */
package com.baidu.clouda.mobile.component;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 内置浏览器
 */
public class CptWebView extends FrwFragment {
    private static final String TAG = CptWebView.class.getSimpleName();

    /**
     * Both views are filled by ViewUtils.inject in buildSelfContent, so they stay null until it
     * runs; every use below is guarded by a null check.
     */
    @ViewInject(R.id.webview) private WebView webView;
    @ViewInject(R.id.progressBar) private ProgressBar progressBar;
    /**
     * Target address read from the intent; when it is null or empty, onCreate loads nothing.
     */
    private String url = null;

    private WebViewClient webViewClient = new WebViewClient() {
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d(TAG, "url=" + url);
            // The default returns false, so the WebView loads the link itself and navigation stays
            // inside this view.
            return super.shouldOverrideUrlLoading(view, url);
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.d(TAG, "url=" + url);
            super.onPageStarted(view, url, favicon);
            setProgressVisible(true);
        }

        public final void onPageFinished(WebView view, String url) {
            LogUtils.d(TAG, "url=" + url);
            super.onPageFinished(view, url);
            setProgressVisible(false);
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.d(TAG, "description=" + description + ",failingUrl=" + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            setProgressVisible(false);
        }

        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtils.d(TAG, "error=" + error);
            // The default handling cancels the load, so the progress bar is hidden here as well.
            super.onReceivedSslError(view, handler, error);
            setProgressVisible(false);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        public final void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtils.d(TAG, "newProgress="+newProgress);
            // newProgress runs from 0 to 100, which matches the bar as long as the layout keeps
            // the default maximum.
            updateProgress(newProgress);
        }

        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtils.d(TAG, "title="+title);
        }
    };

    @Override
    public void buildSelfContent() {
        url = getFrwContext().getIntent().getString(FrwIntent.FrwIntentType.intent_url);

        mFragmentView = LayoutInflater.from(getFrwContext().getContext()).inflate(R.layout.fragment_webview, null);
        // Injection must come after inflation, because the annotated views are looked up inside
        // mFragmentView.
        ViewUtils.inject(this, mFragmentView);

        initWebView();
    }

    private void initWebView() {
        if (webView == null) {
            return;
        }

        // Scripts are enabled for every page this view opens.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(webChromeClient);
    }

    private void updateProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Progress is reset to 0 on both show and hide, so each new page starts from an empty bar.
        updateProgress(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads only when buildSelfContent has already set url and webView; otherwise nothing is
        // requested here.
        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back first steps through the page history; the framework handles the key only when there
        // is no history or the key is not back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null)
                && webView.canGoBack()) {
            webView.goBack();
            // True tells the caller the key was consumed.
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the WebView's resources; the view must not be used after this.
            webView.destroy();
        }
    }
}
