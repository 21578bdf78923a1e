/*
 * Exposes Java objects to page JavaScript through prompt() when SdkCompat reports the target SDK
 * as not compatible. addJavascriptInterface records the object's eligible methods by name. inject
 * loads a script that defines window.<name> with one function per method. Each function calls
 * prompt() with the JSON-encoded arguments as the message and the prefix plus ["obj","mtd"] as the
 * default value. onJsPrompt decodes that, calls the method by reflection and confirms the prompt
 * with the result as a string. All three steps share one concurrent map.
 */
package com.baidu.sumeru.nuwa;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.baidu.sumeru.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A wrapper of javascript interface for running in a unified way on different
 * versions of Android: where the SDK check says so, Java objects are exposed
 * to the page through prompt() calls instead of WebView.addJavascriptInterface.
 */
public class SafeJSInterface {

    private static final String logTag = SafeJSInterface.class.getSimpleName();

    /**
     * Marks prompts meant for this class; onJsPrompt strips these 19 characters before parsing.
     */
    private static final String INVOCATION_PREFIX = "_safe_js_invocation";

    /**
     * Keyed by the JavaScript name; registering the same name again replaces the earlier object.
     */
    private final ConcurrentHashMap<String, InjectedObject> interfaces = new ConcurrentHashMap<String, InjectedObject>();

    private final WebView webView;

    public SafeJSInterface(WebView webView) {
        this.webView = webView;
    }

    /**
     * 注意:
     * 这里针对android版本号在 4.2(17)以及以上版本，仅针对使用JavaScriptInterface的注解进行
     * 支持，在4.2以下版本中将会进行兼容性支持，及默认支持未注解javascriptinterface的公有方法。
     */
    @SuppressLint("NewApi")
    public boolean addJavascriptInterface(Object object, String name) {
        boolean result = false;
        // When the SDK check passes, nothing is stored, and false tells NuwaWebView to use the
        // platform's registration instead.
        if (!SdkCompat.isTargetSdkCompatible(webView.getContext())) {
            // getDeclaredMethods skips inherited methods. Methods are keyed by name only, so among
            // overloads sharing a name only one remains.
            Method[] methods = object.getClass().getDeclaredMethods();
            Map<String, Method> methodsMap = new HashMap<String, Method>();
            for (Method method : methods) {
                // only public methods; from API 17 on they also need @JavascriptInterface
                int modifier = method.getModifiers();
                if (Modifier.isPublic(modifier)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        boolean isAnnotated = method.isAnnotationPresent(JavascriptInterface.class);
                        if (isAnnotated) {
                            methodsMap.put(method.getName(), method);
                        }
                    } else {
                        methodsMap.put(method.getName(), method);
                    }
                }
            }

            interfaces.put(name, new InjectedObject(name, object, methodsMap));
            result = true;
        }
        return result;
    }

    /**
     * Loads the JavaScript stubs of all registered objects into the page.
     */
    public void inject() {
        if (!SdkCompat.isTargetSdkCompatible(webView.getContext())) {
            StringBuffer script = new StringBuffer();
            script.append("javascript:;");
            for (InjectedObject obj : interfaces.values()) {
                script.append(obj.buildInjectionScript());
            }

            webView.loadUrl(script.toString());
        }
    }

    /**
     * Arguments arrive as a JSON array string: for example "[1,\"a\"]" gives Integer 1 and "a",
     * which the target method must accept in that order. An unknown object or method name, or any
     * parse, access, argument or invocation failure, yields "". A null return value becomes
     * "null".
     */
    private String invokeInjectedMethod(String objName, String mtdName, String args) {
        LogUtils.d(logTag, "invokeInjektmethod objName: " + objName + ", mtdName: " + mtdName + ", args: " + args);
        InjectedObject obj = interfaces.get(objName);
        if (obj != null) {
            Method method = obj.methods.get(mtdName);

            if (method != null) {
                ArrayList<Object> jsonArgs = new ArrayList<Object>();
                try {
                    JSONArray jsonArray = new JSONArray(args);
                    for (int idx = 0; idx < jsonArray.length(); idx++) {
                        jsonArgs.add(jsonArray.get(idx));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return "";
                }
                try {
                    return String.valueOf(method.invoke(obj.target, jsonArgs.toArray()));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return "";
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return "";
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        boolean handled = false;
        // A match needs more than 19 characters, so a bare prefix is not handled. A default value
        // of _safe_js_invocation["bridge","getName"] selects object "bridge" and method "getName",
        // and the prompt message holds the arguments.
        if (defaultValue != null && defaultValue.length() > 19 && defaultValue.substring(0, 19).equals(INVOCATION_PREFIX)) {
            try {
                JSONArray jsonArray = new JSONArray(defaultValue.substring(19));
                String objName = jsonArray.getString(0);
                String mtdName = jsonArray.getString(1);
                result.confirm(invokeInjectedMethod(objName, mtdName, message));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The prompt counts as handled once the prefix matches, even if the JSON is malformed,
            // so the page's prompt is not shown; on that path the result is not confirmed.
            handled = true;
        }

        return handled;
    }

    private static final class InjectedObject {
        String objName;

        Object target;

        Map<String, Method> methods;

        InjectedObject(String objName, Object target, Map<String, Method> methods) {
            this.objName = objName;
            this.target = target;
            this.methods = methods;
        }

        /**
         * Builds the snippet which is injected into the WebView. It turns the
         * exposed public methods of the java object into javascript functions
         * that call prompt().
         */
        @SuppressLint("NewApi")
        private String buildInjectionScript() {

            StringBuffer script = new StringBuffer();

            // argsToMsg is defined once per page and shared by every injected object; it copies
            // the arguments object into an array and stringifies it.
            script.append(
                    "if (argsToMsg === undefined) {var argsToMsg = function(args) {var tmpArr = [];" +
                            "for (var i=0; i<args.length; i++) tmpArr.push(args[i]);" +
                            "return JSON.stringify(tmpArr);};};"

            );

            script.append("window." + objName
                    + " = {");

            for (Method method : methods.values()) {
                int mod = method.getModifiers();
                if (Modifier.isPublic(mod)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        boolean isAnnotated = method.isAnnotationPresent(JavascriptInterface.class);
                        if (!isAnnotated) {
                            continue;
                        }
                    }
                    String mtdName = method.getName();
                    // For object "bridge" and method "getName" this emits getName : function()
                    // {return prompt(argsToMsg(arguments), '_safe_js_invocation' +
                    // JSON.stringify(['bridge', 'getName']));}, and each entry ends with a comma
                    // before the closing brace.
                    script.append(
                            mtdName + " : function() {")
                            .append("return prompt(argsToMsg(arguments), '" + INVOCATION_PREFIX + "' + JSON.stringify" +
                                    "(")
                            .append("['" + objName + "', '" + mtdName + "']")
                            .append("));},");
                }
            }

            return script.append("};").toString();
        }
    }
}
