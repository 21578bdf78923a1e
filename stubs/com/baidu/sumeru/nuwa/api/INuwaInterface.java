// Stand-in for the web runtime's host interface com.baidu.sumeru.nuwa.api.INuwaInterface
// (outside code, not in the repository): the side of the runtime that owns the Activity.
package com.baidu.sumeru.nuwa.api;

import android.app.Activity;
import android.content.Intent;

public interface INuwaInterface {

    /** The Activity that hosts the web view. */
    Activity getActivity();

    /** Receives runtime events (onPageStarted, onReceivedTitle, onResume, ...). */
    Object onMessage(String id, Object data);

    /** Names the plugin that gets the next onActivityResult. */
    void setActivityResultCallback(IPlugin callback);

    /** Starts an Activity for a result on behalf of a plugin. */
    void startActivityForResult(IPlugin callback, Intent intent, int requestCode);
}
