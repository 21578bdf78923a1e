/*
 * Stand-in for the feedback SDK's PermissionUtil: asks the context given to UfoSDK.init; false
 * before init.
 */
package com.baidu.ufosdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.ufosdk.UfoSDK;

public class PermissionUtil {

    public static boolean hasPermission(String permission) {
        Context context = UfoSDK.getContext();
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
