/*
 * Plugin that answers device queries. The action name, matched without regard to case, selects the
 * model string, the Android release, the screen size or the IMEI, each returned as an OK
 * PluginResult. Any exception during a query, including the NullPointerException from a null
 * action, becomes an ERROR result carrying its message.
 */
package com.baidu.sumeru.nuwa.plugin;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.sumeru.nuwa.api.Plugin;
import com.baidu.sumeru.nuwa.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class Device extends Plugin {
    private static final String UUID_KEY = "uuid";
    private static final String PRODUCT_MODEL_KEY = "productModel";
    private static final String ANDROID_VERSION_KEY = "androidVersion";
    private static final String SCREEN_RESOLUTION_KEY = "screenResolution";
    private static final String GET_HOST_APP_KEY = "getHostAppKey";
    private static final String GET_IMEI = "getImei";

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        Log.i("SyncPlugin", "execute action: " + action);
        try {
            if (action.equalsIgnoreCase(PRODUCT_MODEL_KEY)) {
                String macAddress = getModel();
                Log.i("DevicePlugin", "product model: " + macAddress);
                return new PluginResult(PluginResult.Status.OK, macAddress);
            } else if (action.equalsIgnoreCase(ANDROID_VERSION_KEY)) {
                String androidVersion = getAndroidVersion();
                Log.i("DevicePlugin", "android version: " + androidVersion);
                return new PluginResult(PluginResult.Status.OK, androidVersion);
            } else if (action.equalsIgnoreCase(SCREEN_RESOLUTION_KEY)) {
                // Reads the default display of the host activity's window; the reply is a JSON
                // object such as {"width":1080,"height":1920}.
                DisplayMetrics dm = new DisplayMetrics();
                nuwa.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                Log.i("DevicePlugin", "screen resolution: " + dm.widthPixels + " * " + dm.heightPixels);
                JSONObject resolution = new JSONObject();
                resolution.put("width", dm.widthPixels);
                resolution.put("height", dm.heightPixels);
                return new PluginResult(PluginResult.Status.OK, resolution);
            } else if (action.equalsIgnoreCase(GET_IMEI)) {
                String imei = getImei();
                Log.i("DevicePlugin", "imei: " + imei);
                return new PluginResult(PluginResult.Status.OK, imei);
            } else {
                // Any other action name returns INVALID_ACTION rather than an error.
                return new PluginResult(PluginResult.Status.INVALID_ACTION);
            }
        } catch (Exception ex) {
            Log.i("DevicePlugin", "Exception: ");
            ex.printStackTrace();
            return new PluginResult(PluginResult.Status.ERROR, ex.getMessage());
        }
    }

    @Override
    public boolean isSynch(String action) {
        return true;
    }

    private static String getModel() {
        return Build.MODEL;
    }

    private static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads the id with TelephonyManager.getDeviceId through the host activity. On Android this
     * needs the READ_PHONE_STATE permission, and a SecurityException thrown without it is caught
     * in execute and reported as ERROR. The value can be null on devices without telephony.
     */
    private String getImei() {
        TelephonyManager tm = (TelephonyManager) nuwa.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei;
    }

}
