// Stand-in for the voiceprint SDK's helper com.baidu.speech.speakerrecognition.utility.Device
// (outside code, not in the repository): a stable id of this device/installation.
package com.baidu.speech.speakerrecognition.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class Device {

    private static final String PREFS_NAME = "speaker_device";

    private static final String KEY_ID = "device_id";

    private static String cached;

    private Device() {
    }

    /** ANDROID_ID when the system has one, otherwise an id made once and kept in preferences. */
    public static synchronized String getDeviceID(Context context) {
        if (cached != null) {
            return cached;
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (id == null || id.length() == 0) {
            SharedPreferences p = context.getApplicationContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = p.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                p.edit().putString(KEY_ID, id).commit();
            }
        }
        cached = id;
        return id;
    }
}
