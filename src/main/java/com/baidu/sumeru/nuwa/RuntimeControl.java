/*
 * Connects a hosting Activity or support Fragment to a NuwaWebView. Host lifecycle messages arrive
 * through onMessage and are turned into the view's resume, pause, destroy and new-intent handlers.
 * A plugin that starts an activity for result is remembered, so the host's onActivityResult can be
 * routed back to it. setNuwaWebView must be called before lifecycle messages have any effect.
 */
package com.baidu.sumeru.nuwa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.baidu.sumeru.nuwa.api.INuwaInterface;
import com.baidu.sumeru.nuwa.api.IPlugin;
import com.baidu.sumeru.utils.LogUtils;

public class RuntimeControl implements INuwaInterface {
    private String logTag = RuntimeControl.class.getSimpleName();

    private Activity activity;

    private NuwaWebView nuwaWebView;

    private Fragment fragment;

    /**
     * Only one pending callback is kept; a later startActivityForResult replaces the earlier
     * plugin.
     */
    protected IPlugin activityResultCallback = null;

    public RuntimeControl(Activity activity) {
        this.activity = activity;
    }

    public RuntimeControl(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setNuwaWebView(NuwaWebView nuwaWebView) {
        this.nuwaWebView = nuwaWebView;

    }

    @Override
    public void setActivityResultCallback(IPlugin callback) {
        activityResultCallback = callback;
    }

    @Override
    public Activity getActivity() {
        // A fragment-based instance looks up the activity on every call, so the result follows the
        // fragment's current attachment and can be null.
        if (fragment != null) {
            return fragment.getActivity();
        }
        return activity;
    }

    @Override
    public Object onMessage(String id, Object data) {
        LogUtils.d(logTag, "onMessage id: " + id + ", data: " +
                data + ", appView: " + nuwaWebView);
        // Messages that arrive before a view is set, and "onCreate", are ignored. Ids not listed
        // below also fall through, and every path returns null.
        if (nuwaWebView == null || "onCreate".equals(id)) {
            return null;
        }
        if ("onResume".equals(id)) {
            nuwaWebView.fireResumeEvent();
        } else if ("onPause".equals(id)) {
            nuwaWebView.firePauseEvent();
        } else if ("onDestroy".equals(id)) {
            nuwaWebView.fireDestroyEvent();
        } else if ("onNewIntent".equals(id)) {
            // data must be an Intent for this id; any other object throws ClassCastException.
            nuwaWebView.handleNewIntent((Intent) data);
        }
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        LogUtils.d(logTag, "onActivityResult requestCode: " + requestCode +
                ", callback: " + activityResultCallback);
        // The callback is not cleared after delivery, so later results also reach the same plugin.
        IPlugin callBack = activityResultCallback;
        if (callBack != null) {
            callBack.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void startActivityForResult(IPlugin callback, Intent intent, int requestCode) {
        LogUtils.d(logTag, "startActivityForResult plugin: " + callback);
        this.activityResultCallback = callback;
        // On the fragment path the result comes back through the fragment rather than the
        // activity.
        if (fragment != null) {
            this.fragment.startActivityForResult(intent, requestCode);
        } else {
            this.getActivity().startActivityForResult(intent, requestCode);
        }
    }
}
