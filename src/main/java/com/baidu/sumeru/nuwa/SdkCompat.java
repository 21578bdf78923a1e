/*
 * Decides whether the running device and the host app's target SDK are accepted.
 * isTargetSdkCompatible first checks the platform API level, and lets devices below 17 through
 * only when the release string is 4.2.1. It then reads the app's targetSdkVersion from
 * PackageManager and accepts 17 or higher, except on two listed device models running below API
 * 18. The release check is memoized in static fields.
 */
package com.baidu.sumeru.nuwa;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 本类用来适配不兼容的android版本或不兼容的设备
 *
 */
final class SdkCompat {

    public static final int SDK_JELLY_BEAN_MR2 = 17;

    public static final int SDK_KITKAT = 18;

    private static boolean legacyAndroid42 = false;

    private static boolean buggyDevice = false;


    /**
     * Example traces: API 19 with target 21 returns true on any model; API 17 with target 21 on
     * one of the listed models returns false; API 16 reporting release 4.1.2 returns false before
     * PackageManager is read.
     */
    public static boolean isTargetSdkCompatible(Context context) {
        // 系统版本低于17时，只有4.2.1才继续检查
        if (!isJellyBeanMr2OrLater()) {
            if (!isLegacyAndroid42()) {
                return false;
            }
        }

        boolean forceCompileSdkEnabled = false;

        // 检查应用的target sdk版本
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).applicationInfo;
            int targetSdkVersion = applicationInfo.targetSdkVersion;

            System.out.println("the targetSdkVersion is: " + targetSdkVersion);

            if (targetSdkVersion >= 17) {
                //对联想机型做兼容
                boolean buggydevice = false;
                if (Build.MODEL.equals("Lenovo A3000-H")) {
                    buggydevice = true;
                }
                //酷派8297的android真机适配
                if (Build.MODEL.equals("Coolpad 8297")) {
                    buggydevice = true;
                }

                // 问题机型且系统版本低于18时不兼容
                if (!(buggydevice && getSdkInt() < SDK_KITKAT)) {
                    forceCompileSdkEnabled = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the result stays false.
            e.printStackTrace();
        }

        return forceCompileSdkEnabled;
    }

    private static boolean isLegacyAndroid42() {
        // The first call reads Build.VERSION.RELEASE and stores the outcome; legacyAndroid42 marks
        // that the check has run, so later calls return the stored value.
        if (!legacyAndroid42) {
            if ("4.2.1".equals(Build.VERSION.RELEASE)) {
                buggyDevice = true;
            }

            legacyAndroid42 = true;
        }

        return buggyDevice;
    }

    private static boolean isBuggyDevice() {
        boolean buggydevice = false;
        //对联想机型做兼容
        if (Build.MODEL.equals("Lenovo A3000-H")) {
            buggydevice = true;
        }
        //酷派8297的android真机适配
        if (Build.MODEL.equals("Coolpad 8297")) {
            buggydevice = true;
        }

        if (buggydevice && getSdkInt() < 18) {
            return true;
        }

        return false;

    }

    private static boolean isJellyBeanMr2OrLater() {
        return getSdkInt() >= SDK_JELLY_BEAN_MR2;
    }

    private static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
