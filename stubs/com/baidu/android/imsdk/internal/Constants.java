/* Stand-in for the IM SDK's internal Constants (debug switch only). */
package com.baidu.android.imsdk.internal;

public class Constants {
    public static boolean isDebugMode() {
        return false;
    }
}
