/* Stand-in for the IM SDK's IMSettings (debug switch only). */
package com.baidu.android.imsdk.internal;

public class IMSettings {
    public static boolean isDebugMode() {
        return Constants.isDebugMode();
    }
}
