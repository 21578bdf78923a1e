// Stand-in for the web runtime's plugin base class com.baidu.sumeru.nuwa.api.Plugin
// (outside code, not in the repository). Keeps what PluginEntry hands it and sends
// asynchronous results back to the page through the web view.
package com.baidu.sumeru.nuwa.api;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class Plugin implements IPlugin {

    /** Per-plugin values given by the runtime: the light app's ak. */
    public static class Extras {
        public String ak;

        public Extras(String ak) {
            this.ak = ak;
        }
    }

    /** The host (Activity side), set by setContext. */
    protected INuwaInterface nuwa;

    /** The runtime's extras, set by setExtras. */
    protected Extras extras;

    protected INuwaWebView webView;

    private String name;

    private String version;

    @Override
    public abstract PluginResult execute(String action, JSONArray args, String callbackId)
            throws JSONException;

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void setView(INuwaWebView view) {
        this.webView = view;
    }

    @Override
    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    @Override
    public Extras getExtras() {
        return extras;
    }

    @Override
    public void setContext(INuwaInterface nuwa) {
        this.nuwa = nuwa;
    }

    @Override
    public boolean isSynch(String action) {
        return false;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void onPause(boolean multitasking) {
    }

    @Override
    public void onResume(boolean multitasking) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** Sends a result to the page's success callback of callbackId. */
    public void success(PluginResult result, String callbackId) {
        if (webView != null && result != null) {
            webView.sendJavascript(result.toSuccessCallbackString(callbackId));
        }
    }

    /** Sends a result to the page's error callback of callbackId. */
    public void error(PluginResult result, String callbackId) {
        if (webView != null && result != null) {
            webView.sendJavascript(result.toErrorCallbackString(callbackId));
        }
    }
}
