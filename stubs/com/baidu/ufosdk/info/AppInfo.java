/*
 * Stand-in for the feedback SDK's AppInfo: the app's versionName, read through the context given
 * to UfoSDK.init ("" before init or when unknown).
 */
package com.baidu.ufosdk.info;

import android.content.Context;

import com.baidu.ufosdk.UfoSDK;

public class AppInfo {

    public static String getVersionName() {
        Context context = UfoSDK.getContext();
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }
}
