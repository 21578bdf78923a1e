// Stand-in for the crash/feedback SDK's collector com.baidu.batsdk.collector.AppInfoCollector
// (outside code, not in the repository): gathers the app facts written into crash records.
package com.baidu.batsdk.collector;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.baidu.batsdk.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoCollector {

    private static String label = "";

    private static int versionCode = 0;

    private AppInfoCollector() {
    }

    public static void init(Application application) {
        try {
            CharSequence l = application.getApplicationInfo().loadLabel(application.getPackageManager());
            label = l == null ? "" : l.toString();
            PackageInfo info = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** App part of a crash record. */
    static JSONObject toJson() throws JSONException {
        JSONObject app = new JSONObject();
        app.put("appKey", AppConfig.appKey);
        app.put("pkgName", AppInfo2.getPackageName());
        app.put("appName", label);
        app.put("appVN", AppInfo2.getVersionName());
        app.put("appVC", versionCode);
        app.put("channel", AppConfig.channel);
        app.put("developer", AppConfig.developerName);
        app.put("sdkVN", "4.3.1");
        return app;
    }
}
