/*
 * Stand-in for the feedback SDK's ScreenInfo: the screen size in pixels as "width*height".
 */
package com.baidu.ufosdk.info;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfo {

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
