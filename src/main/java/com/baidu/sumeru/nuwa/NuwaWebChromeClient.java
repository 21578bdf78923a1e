/*
 * Routes page-to-native calls that arrive through JavaScript prompt() and passes title and
 * load-progress updates to the runtime. Each prompt is first offered to the view's
 * SafeJSInterface. If that declines, a default value starting with "nuwa:" is parsed as a JSON
 * array and sent to the plugin manager; anything else falls back to WebChromeClient. Progress
 * updates also trigger the bridge injection for the current page, using the view's jsInjected
 * flag, which it shares with NuwaWebViewClient so that only one of the two callbacks injects.
 */
package com.baidu.sumeru.nuwa;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.sumeru.nuwa.api.INuwaInterface;
import com.baidu.sumeru.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class NuwaWebChromeClient extends WebChromeClient {
    private final String logTag = NuwaWebChromeClient.class.getSimpleName();
    private NuwaWebView webView;
    private INuwaInterface runtime;
    /**
     * Load percentage above which the bridge script is injected before the page has finished
     * loading.
     */
    private final static int progressThreshold = 20;

    /**
     * The runtime is read once here, so the view's runtime must already be set when this client is
     * built, as bindRuntime ensures before initialize runs.
     */
    public NuwaWebChromeClient(NuwaWebView webview) {
        this.webView = webview;
        this.runtime = webview.runtime;

    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        LogUtils.d(logTag, "onJsPrompt  defaultValueL: " + defaultValue);
        boolean fResult = false;
        if (view instanceof NuwaWebView) {
            SafeJSInterface js = ((NuwaWebView) view).getJSInterface();
            if (js.onJsPrompt(view, url, message, defaultValue, result)) {
                fResult = true;
            }
        }
        if (!fResult) {
            // Plugin calls from JavaScript are prefixed with "nuwa:"
            if (defaultValue != null
                    && defaultValue.length() > 5
                    && defaultValue.substring(0, 5).equals("nuwa:")) {
                // A default value such as nuwa:["Svc","act","cb1",true] gives service "Svc",
                // action "act", callbackId "cb1" and async true. The prompt message carries the
                // arguments, and the plugin manager's returned string becomes the prompt's answer.
                try {
                    JSONArray array = new JSONArray(defaultValue.substring(5));
                    String service = array.getString(0);
                    String action = array.getString(1);
                    String callbackId = array.getString(2);
                    boolean async = array.getBoolean(3);

                    result.confirm(webView.pluginManager.exec(service, action, callbackId, message, async));
                    fResult = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON still counts as handled, so no default prompt dialog appears,
                    // but the result is not confirmed on this path.
                    fResult = true;
                }
            } else {
                fResult = super.onJsPrompt(view, url, message, defaultValue, result);
            }
        }
        return fResult;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        LogUtils.d(logTag, "onReceivedTitle title: " + title);
        this.runtime.onMessage("onReceivedTitle", title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        LogUtils.d(logTag, "onProgressChanged newProgress: " + newProgress);
        // Injection happens at most once per page: NuwaWebViewClient.onPageStarted clears
        // jsInjected, and onPageFinished injects if progress never got past the threshold.
        if (newProgress > progressThreshold) {
            if (!webView.jsInjected) {
                webView.postMessage("onInjectNuwaJS", null);
                webView.jsInjected = true;
            }
        }
        this.runtime.onMessage("onProgressChanged", newProgress);
    }

}
