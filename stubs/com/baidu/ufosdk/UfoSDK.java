/*
 * Stand-in for the feedback SDK's entry class UfoSDK: the statics the app and
 * ui.FeedbackViewPagerActivity use. getStartFaqIntent opens FeedbackViewPagerActivity (its
 * first page is the FAQ web page). clientid stays "" until a ui task fetches one from the
 * stand-in server (see ui.ResumeNoClientTask).
 */
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.baidu.ufosdk.ui.FeedbackViewPagerActivity;

public class UfoSDK {

    public static String clientid = "";
    public static String appid = "";
    public static String devid = "";
    public static long lastSendTime = 0;

    static Context appContext;

    /** The application context given to init, or null before it. */
    public static Context getContext() {
        return appContext;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appid = appContext.getPackageName();
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // no device id
        }
        devid = androidId != null ? androidId : "";
        lastSendTime = appContext.getSharedPreferences("UfoSharePreference", Context.MODE_PRIVATE)
                .getLong("Ufolastsendtime", 0);
    }

    public static Intent getStartFaqIntent(Context context) {
        return new Intent(context, FeedbackViewPagerActivity.class);
    }

    public static void setTitleTextColor(int color) {
        UfoConfig.titleTextColor = color;
    }

    public static void setRightBtnTextColor(int color) {
        UfoConfig.titleButtonTextColor = color;
    }

    public static void setCurrentUserName(String name) {
        UfoConfig.uid = name != null ? name : "";
    }
}
