/*
 * Stand-in for the feedback SDK's SystemUtil: the Android SDK level.
 */
package com.baidu.ufosdk.util;

import android.os.Build;

public class SystemUtil {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
