// Stand-in for the web runtime's view interface com.baidu.sumeru.nuwa.api.INuwaWebView
// (outside code, not in the repository).
package com.baidu.sumeru.nuwa.api;

public interface INuwaWebView {

    /** Loads a URL at once. */
    void loadUrlNow(String url);

    /** Runs a JavaScript statement in the page (callable from any thread). */
    void sendJavascript(String statement);

    /** Hands a runtime event to the plugins and the host. */
    void postMessage(String id, Object data);
}
