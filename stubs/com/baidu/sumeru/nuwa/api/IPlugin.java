// Stand-in for the web runtime's plugin interface com.baidu.sumeru.nuwa.api.IPlugin
// (outside code, not in the repository).
package com.baidu.sumeru.nuwa.api;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public interface IPlugin {

    void setName(String name);

    String getName();

    void setVersion(String version);

    void setView(INuwaWebView view);

    void setExtras(Plugin.Extras extras);

    Plugin.Extras getExtras();

    void setContext(INuwaInterface nuwa);

    /** Runs one action called from JavaScript; null means "nothing to return". */
    PluginResult execute(String action, JSONArray args, String callbackId) throws JSONException;

    /** True when the action must run on the calling thread even if JavaScript asked for async. */
    boolean isSynch(String action);

    Object onMessage(String id, Object data);

    void onPause(boolean multitasking);

    void onResume(boolean multitasking);

    void onDestroy();

    void onNewIntent(Intent intent);

    boolean onOverrideUrlLoading(String url);

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
