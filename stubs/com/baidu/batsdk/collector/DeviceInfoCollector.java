// Stand-in for the crash/feedback SDK's collector com.baidu.batsdk.collector.DeviceInfoCollector
// (outside code, not in the repository): gathers the device facts written into crash records.
package com.baidu.batsdk.collector;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoCollector {

    private static int screenWidth;

    private static int screenHeight;

    private static float density;

    private DeviceInfoCollector() {
    }

    public static void init(Application application) {
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    /** Device part of a crash record. */
    static JSONObject toJson() throws JSONException {
        JSONObject device = new JSONObject();
        device.put("os", "android");
        device.put("osVN", Build.VERSION.RELEASE);
        device.put("osVC", Build.VERSION.SDK_INT);
        device.put("model", Build.MODEL);
        device.put("brand", Build.BRAND);
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("screen", screenWidth + "*" + screenHeight);
        device.put("density", (double) density);
        Runtime rt = Runtime.getRuntime();
        device.put("memFree", rt.freeMemory());
        device.put("memTotal", rt.totalMemory());
        device.put("memMax", rt.maxMemory());
        return device;
    }
}
