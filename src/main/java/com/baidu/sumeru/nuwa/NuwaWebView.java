/*
 * A WebView that hosts the JavaScript-to-native plugin bridge. bindRuntime stores the runtime,
 * then initialize installs the chrome and view clients and enables JavaScript, DOM storage and
 * wide viewport. It exposes the bridge either through addJavascriptInterface or, when SdkCompat
 * reports the target SDK as not compatible, through prompt()-based stubs kept by SafeJSInterface.
 * It then creates the PluginManager and JsExecutor. Lifecycle events relayed by RuntimeControl
 * reach the page as document events and reach the plugins as pause, resume, destroy and new-intent
 * calls. Until bindRuntime runs, pluginManager and jsExecutor are null, which is why the methods
 * that use them check for null.
 */
package com.baidu.sumeru.nuwa;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.sumeru.nuwa.api.INuwaInterface;
import com.baidu.sumeru.nuwa.api.INuwaWebView;
import com.baidu.sumeru.utils.LogUtils;
import com.baidu.sumeru.utils.StatisticPoster;

import org.json.JSONException;

public class NuwaWebView extends WebView implements INuwaWebView {

    private static final String logTag = NuwaWebView.class.getSimpleName();

    private Context context;

    /**
     * Package-visible so the client classes can read it in their constructors; assigned by
     * bindRuntime.
     */
    INuwaInterface runtime;

    PluginManager pluginManager;

    JsExecutor jsExecutor;

    private final String cacheName = "appcache";

    private final SafeJSInterface jsInterface;

    /**
     * Set by fireDestroyEvent; once it is true, loadUrlNow ignores every URL.
     */
    private boolean destroyed = false;

    /**
     * Shared with NuwaWebChromeClient and NuwaWebViewClient: cleared when a page starts and set
     * after the first onInjectNuwaJS post for that page.
     */
    boolean jsInjected = false;

    public NuwaWebView(Context context) {
        super(context);
        // Created here in the constructor because the overridden addJavascriptInterface below
        // delegates to it.
        jsInterface = new SafeJSInterface(this);
        this.context = context;
        StatisticPoster.getInstance(context).checkSendStatisticData();
    }

    public SafeJSInterface getJSInterface() {
        return jsInterface;
    }

    /**
     * Order matters. The clients copy this.runtime in their constructors, so bindRuntime assigns
     * runtime before calling this. The exec bridge only dereferences pluginManager when JavaScript
     * calls it, so creating the manager last is enough.
     */
    private void initialize(INuwaInterface runtime) {
        setWebChromeClient(new NuwaWebChromeClient(this));
        setWebViewClient(new NuwaWebViewClient(this));
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " BaiduRuntimeLightSDK/2.0.0.0003");
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);

        if (Build.VERSION.RELEASE.startsWith("2.3") && Build.MANUFACTURER.equals("unknown")) {
            LogUtils.w(logTag, "Warning: Build.VERSION.RELEASE=" + Build.VERSION.RELEASE + "  Build.MANUFACTURER=" +
                    Build.MANUFACTURER);
        }

        // When the SDK check fails, no bridge object is registered here; page calls arrive through
        // prompt() and NuwaWebChromeClient.onJsPrompt instead.
        if (!SdkCompat.isTargetSdkCompatible(context)) {
            LogUtils.i(logTag, "js to native bridge: jsprompt");
        } else {
            // The last argument is converted with Boolean.valueOf, so only "true" in any letter
            // case gives true; null or any other text gives false.
            Object javaScriptInterface = new Object() {

                // Passes plugin calls from JavaScript to the plugin manager
                @JavascriptInterface
                @SuppressWarnings("unused")
                public String exec(String service, String action, String callbackId, String arguments, String
                        downling) throws JSONException {
                    return pluginManager.exec(service, action, callbackId, arguments, Boolean.valueOf(downling));
                }
            };
            // This goes through the overridden addJavascriptInterface below, and SafeJSInterface
            // returns false when the same SDK check passes, so the platform registration is used.
            this.addJavascriptInterface(javaScriptInterface, "_nuwaExec");

            addJavascriptInterface(new Object() {

                // Reports the platform name to JavaScript
                @SuppressWarnings("unused")
                @JavascriptInterface
                public String getPlatform() {
                    return "android";
                }
            }, "system");
        }
        this.pluginManager = new PluginManager(this, runtime);
        this.jsExecutor = new JsExecutor(this, runtime);
    }

    private void setupWebView() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(
                settings.getUserAgentString() + " BaiduRuntimeLightSDK/2.0.0.0003");
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);

        if (Build.VERSION.RELEASE.startsWith("2.3") && Build.MANUFACTURER.equals("unknown")) {
            LogUtils.w(logTag, "Warning: Build.VERSION.RELEASE=" + Build.VERSION.RELEASE + "  Build.MANUFACTURER=" +
                    Build.MANUFACTURER);
        }

        if (!SdkCompat.isTargetSdkCompatible(context)) {
            LogUtils.i(logTag, "js to native bridge: jsprompt");
        } else {
            Object javaScriptInterface = new Object() {

                // Passes plugin calls from JavaScript to the plugin manager
                @JavascriptInterface
                @SuppressWarnings("unused")
                private String exec(String service, String action, String callbackId, String arguments, String
                        downling) throws JSONException {
                    return pluginManager.exec(service, action, callbackId, arguments, Boolean.valueOf(downling));
                }
            };
            this.addJavascriptInterface(javaScriptInterface, "_nuwaExec");

            addJavascriptInterface(new Object() {

                // Reports the platform name to JavaScript
                @SuppressWarnings("unused")
                @JavascriptInterface
                private String getPlatform() {
                    return "android";
                }
            }, "system");
        }
    }

    /**
     * Each object is offered to SafeJSInterface first. It keeps the object for prompt-based access
     * and returns true only when the SDK check fails; otherwise the platform's own registration is
     * used.
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
        LogUtils.d(logTag, "addJavascriptInterface  obj: %s , objName:%s", object, name);
        SafeJSInterface safeJSInterface = getJSInterface();
        if (!safeJSInterface.addJavascriptInterface(object, name)) {
            super.addJavascriptInterface(object, name);
        }
    }

    /**
     * Must run before the view is used: until then the clients, settings, plugin manager and
     * executor are not in place.
     */
    public void bindRuntime(INuwaInterface runtime) {
        this.runtime = runtime;
        initialize(this.runtime);
    }

    @Override
    public void loadUrlNow(String url) {
        LogUtils.d(logTag, "webview  >>> loadUrlNow(): %s, isDestory: %b", url, destroyed);
        // Null or empty URLs, and any load after destroy, are dropped silently.
        if (!TextUtils.isEmpty(url) && !destroyed) {
            loadUrl(url);
        }
    }

    private void setupJsBridge() {
        if (Build.VERSION.RELEASE.startsWith("2.3") && Build.MANUFACTURER.equals("unknown")) {
            LogUtils.w(logTag, "Warning: Build.VERSION.RELEASE=" + Build.VERSION.RELEASE + "  Build.MANUFACTURER=" +
                    Build.MANUFACTURER);
        }

        if (!SdkCompat.isTargetSdkCompatible(context)) {
            LogUtils.i(logTag, "js to native bridge: jsprompt");
        } else {
            Object javaScriptInterface = new Object() {
                // Passes plugin calls from JavaScript to the plugin manager
                @JavascriptInterface
                @SuppressWarnings("unused")
                private String exec(String service, String action, String callbackId, String arguments, String
                        downling) throws JSONException {
                    return pluginManager.exec(service, action, callbackId, arguments, Boolean.valueOf(downling));
                }
            };
            this.addJavascriptInterface(javaScriptInterface, "_nuwaExec");

            addJavascriptInterface(new Object() {
                // Reports the platform name to JavaScript
                @SuppressWarnings("unused")
                @JavascriptInterface
                private String getPlatform() {
                    return "android";
                }
            }, "system");
        }
    }

    /**
     * Before bindRuntime there is no executor, and the statement is discarded.
     */
    @Override
    public void sendJavascript(String statement) {
        if (jsExecutor != null) {
            jsExecutor.sendJavascript(statement);
        }
    }

    @Override
    public void postMessage(String id, Object data) {
        LogUtils.d(logTag, "postMessage(" + id + "," + data + ")");
        if (this.pluginManager != null) {
            this.pluginManager.postMessage(id, data);
        }
        if ("onInjectNuwaJS".equals(id)) {
            sendJavascript("try{ nuwa.require('nuwa/channel').onNativeReady.fire();}catch(e){_nativeReady = true;}");
            // Stubs are loaded after the ready signal; inject does nothing when the SDK check
            // passes.
            getJSInterface().inject();
        }
    }

    /**
     * The page gets the pause event through a javascript: URL before the plugins are paused;
     * resume below follows the same order.
     */
    final void firePauseEvent() {
        LogUtils.d(logTag, "Handle the pause");
        loadUrl("javascript:try{" +
                "nuwa.fireDocumentEvent('pause');" +
                "}catch(e){" +
                "console.log('exception firing pause event from native');" +
                "};");
        if (this.pluginManager != null) {
            this.pluginManager.pauseAll();
        }
    }

    final void fireResumeEvent() {
        LogUtils.d(logTag, "Handle the resume");
        loadUrl("javascript:try{" +
                "nuwa.fireDocumentEvent('resume');" +
                "}catch(e){" +
                "console.log('exception firing resume event from native');" +
                "};");
        if (this.pluginManager != null) {
            this.pluginManager.resumeAll();
        }
    }

    /**
     * Plugins are torn down before the view. destroyed is set before destroy so that later
     * loadUrlNow calls are ignored.
     */
    final void fireDestroyEvent() {
        LogUtils.d(logTag, "Handle the destroy");
        if (this.pluginManager != null) {
            this.pluginManager.destroy();
        }
        destroyed = true;
        this.destroy();
    }

    final void handleNewIntent(Intent intent) {
        if (this.pluginManager != null) {
            this.pluginManager.onNewIntent(intent);
        }
    }
}
