/*
 * Static helpers for the chat screens that share two pieces of state: the IM folder on external
 * storage and one private SharedPreferences file. getIMDir gates both file helpers, so an
 * unmounted card or a failed mkdirs makes their results null. Every config reader and writer
 * builds its key with configKey, which prefixes the uid so each user keeps separate settings in
 * the same file. The remaining methods are stateless conversions or system-service calls that
 * return early or fall back on null input.
 */
package com.baidu.android.imbclient.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.MD5Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天相关的工具方法：尺寸换算、媒体文件位置、消息摘要、时间显示、键盘、震动和按用户保存的配置
 */
public class ChatUtils {

    /**
     * IM files live under this folder of the external storage.
     */
    private static final String IM_DIR = "clouda_crm" + File.separator + "im";
    /**
     * Sub-folder of the IM folder that holds files cached by remote url; getMsgFilePath puts its
     * MD5 names here.
     */
    private static final String IM_CACHE_DIR = "cache";
    /**
     * Name of the single SharedPreferences file that holds every per-user setting read and written
     * below.
     */
    private static final String CONFIG_NAME = "im_config";

    /**
     * Type codes accepted by getIMOutputMediaFileUri; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_AUDIO = 2;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10.2dp at
        // density 3.0 gives 30.6 + 0.5 = 31.1, so 31.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The IM folder on external storage, created when missing. Null when no storage is mounted or
     * the folder cannot be made.
     */
    private static File getIMDir(String child) {
        // Checked first so no folder is built under a storage root that cannot be written.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), IM_DIR);
        if (child != null) {
            dir = new File(dir, child);
        }
        // mkdirs also creates the missing parents, so the first call with a child builds the whole
        // IM path at once.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e1("cannot create %s", dir);
            return null;
        }
        return dir;
    }

    /**
     * A file Uri for a new media file: type 1 a .jpg for the camera, type 2 an .amr for the voice
     * recorder. Null for any other type or without external storage.
     */
    public static Uri getIMOutputMediaFileUri(int type) {
        File dir = getIMDir(null);
        if (dir == null) {
            return null;
        }
        // Milliseconds in the name keep two files taken within the same second apart, and the
        // fixed locale keeps the name independent of the device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(dir, "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_AUDIO) {
            mediaFile = new File(dir, "AUD_" + timeStamp + ".amr");
        } else {
            return null;
        }
        // Only a name is built here; nothing is created on disk, and the camera or recorder writes
        // to this Uri.
        return Uri.fromFile(mediaFile);
    }

    /**
     * 通知栏显示的消息摘要（与会话列表的摘要相同）：文字消息显示文字，图片和语音显示类型
     */
    public static String getMsgContent(Context context, ChatMsg msg) {
        // A null message gives an empty string, so callers can use the result directly as text.
        // The context is not used.
        return msg == null ? "" : msg.getRecommendDescription();
    }

    /**
     * The local cache file for a remote url: the url's MD5 under the IM cache folder. Null for an
     * empty url or without external storage.
     */
    public static String getMsgFilePath(String remoteUrl) {
        if (TextUtils.isEmpty(remoteUrl)) {
            return null;
        }
        File dir = getIMDir(IM_CACHE_DIR);
        if (dir == null) {
            return null;
        }
        // The MD5 of the url bytes gives a stable name, so the same url always maps to the same
        // path whether or not the file has been downloaded yet. Calling this also creates the
        // cache folder as a side effect.
        String name = MD5Util.toMd5(remoteUrl.getBytes(), false);
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * 聊天时间显示：今天只显示时分，昨天显示"昨天 时分"，今年显示月日，更早显示年月日
     *
     * @param time seconds since 1970
     */
    public static String getTime(Context context, long time) {
        Calendar msgCal = Calendar.getInstance();
        // The input is in seconds, so it is widened to milliseconds with a long multiply before it
        // reaches Calendar.
        msgCal.setTimeInMillis(time * 1000L);
        Calendar now = Calendar.getInstance();
        Date date = msgCal.getTime();
        String hourMinute = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (msgCal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // The day difference is only computed within one calendar year. A message from the
            // last day of one year seen on the first day of the next falls to the full-year form,
            // and a time in the future gives a negative difference and takes the month-day form.
            int days = now.get(Calendar.DAY_OF_YEAR) - msgCal.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return hourMinute;
            } else if (days == 1) {
                return "昨天 " + hourMinute;
            }
            return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA).format(date);
    }

    /**
     * The name shown for a user: the user name, else the user id. Never null.
     */
    public static String getUserName(ChatUser user) {
        if (user == null) {
            return "";
        }
        String name = user.getUserName();
        if (TextUtils.isEmpty(name)) {
            // An empty or null name falls back to the numeric id, so the result is never empty for
            // a non-null user.
            name = String.valueOf(user.getUserId());
        }
        return name;
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // hideSoftInputFromWindow needs the window token of any view in the window; flags 0
            // applies no extra conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // showSoftInput acts on the focused view, which is why focus is requested before the call.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A short vibration when voice recording starts. Needs the VIBRATE permission; without it
     * nothing happens.
     */
    public static void startVibrator(Context context) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                // A single 50 ms pulse. Devices without a vibrator skip it, and a missing
                // permission is caught and logged so recording goes on.
                vibrator.vibrate(50);
            }
        } catch (SecurityException e) {
            LogUtils.e1("startVibrator: %s", e);
        }
    }

    /*
     * 按用户保存的配置，uid 为 null 时存在公共项下
     */
    private static SharedPreferences getConfig(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; every config method reopens it
        // through this call.
        return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Example: uid "42" and key "sound" give "42_sound"; a null uid gives "_sound", which is the
     * shared entry. An empty uid lands in the same shared entry as null.
     */
    private static String configKey(String uid, String key) {
        return (uid == null ? "" : uid) + "_" + key;
    }

    /**
     * Reads a switch for this uid. A switch never written reads true.
     */
    public static boolean readConfig(Context context, String uid, String key) {
        // Each key should keep one type, because SharedPreferences throws ClassCastException when
        // a key holds a value of another type.
        return getConfig(context).getBoolean(configKey(uid, key), true);
    }

    public static void writeConfig(Context context, String uid, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this already sees the new value.
        getConfig(context).edit().putBoolean(configKey(uid, key), value).apply();
    }

    /**
     * Unlike readConfig, the long and string readers take their fallback from the caller.
     */
    public static long readLongConfig(Context context, String uid, String key, long defValue) {
        return getConfig(context).getLong(configKey(uid, key), defValue);
    }

    public static void writeLongConfig(Context context, String uid, String key, long value) {
        getConfig(context).edit().putLong(configKey(uid, key), value).apply();
    }

    public static String readStringConfig(Context context, String uid, String key, String defValue) {
        return getConfig(context).getString(configKey(uid, key), defValue);
    }

    public static void writeStringConfig(Context context, String uid, String key, String value) {
        getConfig(context).edit().putString(configKey(uid, key), value).apply();
    }

    /**
     * After removal, readConfig reports true again for a boolean switch and the other readers
     * return the caller's default.
     */
    public static void removeConfig(Context context, String uid, String key) {
        getConfig(context).edit().remove(configKey(uid, key)).apply();
    }

    /**
     * The versionName of this app, or "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            // Flags 0 ask for the basic package info only; any failure, including a missing
            // versionName, ends in the empty string.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null && info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
            LogUtils.e1("getAppVersionName: %s", e);
        }
        return "";
    }
}
