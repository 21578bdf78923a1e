// Stand-in for the web runtime's script sender com.baidu.sumeru.nuwa.JsExecutor
// (outside code, not in the repository). Plugin results and the injected nuwa.js arrive
// on background threads; this hands each statement to the web view on the main thread.
package com.baidu.sumeru.nuwa;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.sumeru.nuwa.api.INuwaInterface;

class JsExecutor {

    private final NuwaWebView webView;

    private final INuwaInterface runtime;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    JsExecutor(NuwaWebView webView, INuwaInterface runtime) {
        this.webView = webView;
        this.runtime = runtime;
    }

    /** Runs the statement in the page; safe to call from any thread. */
    void sendJavascript(final String statement) {
        if (statement == null || statement.length() == 0) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (runtime != null && runtime.getActivity() != null
                        && runtime.getActivity().isFinishing()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(statement, null);
                } else {
                    webView.loadUrl("javascript:" + statement);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }
}
