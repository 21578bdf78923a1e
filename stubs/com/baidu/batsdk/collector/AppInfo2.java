// Stand-in for the crash/feedback SDK's app info com.baidu.batsdk.collector.AppInfo2
// (outside code, not in the repository): package name and version name, the version set
// through BatSDK.setAppVersionName taking precedence.
package com.baidu.batsdk.collector;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.baidu.batsdk.AppConfig;

public final class AppInfo2 {

    private static String packageName = "N/A";

    private static String versionName = "N/A";

    private AppInfo2() {
    }

    public static void init(Application application) {
        packageName = application.getPackageName();
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(packageName, 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersionName() {
        if (AppConfig.appVersionName != null && AppConfig.appVersionName.length() > 0) {
            return AppConfig.appVersionName;
        }
        return versionName;
    }

    public static String getPackageName() {
        return packageName;
    }
}
