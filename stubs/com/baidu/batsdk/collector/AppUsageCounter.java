// Stand-in for the crash/feedback SDK's counter com.baidu.batsdk.collector.AppUsageCounter
// (outside code, not in the repository): counts uses of the app in SharedPreferences. A resume
// counts as a new use when the app was paused for more than 30 seconds (or never before).
package com.baidu.batsdk.collector;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppUsageCounter {

    private static final String PREFS_NAME = "batsdk_usage";

    private static final String KEY_TOTAL = "used_count";

    private static final String KEY_UNREPORTED = "unreported_count";

    private static final String KEY_LAST_PAUSE = "last_pause";

    private static final long NEW_USE_GAP_MS = 30 * 1000L;

    private AppUsageCounter() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** All uses counted so far. */
    public static int getUsedCount(Context context) {
        return prefs(context).getInt(KEY_TOTAL, 0);
    }

    public static synchronized void onResume(Context context) {
        SharedPreferences p = prefs(context);
        long lastPause = p.getLong(KEY_LAST_PAUSE, 0L);
        if (lastPause == 0L || System.currentTimeMillis() - lastPause > NEW_USE_GAP_MS) {
            p.edit().putInt(KEY_TOTAL, p.getInt(KEY_TOTAL, 0) + 1)
                    .putInt(KEY_UNREPORTED, p.getInt(KEY_UNREPORTED, 0) + 1)
                    .commit();
        }
    }

    public static synchronized void onPause(Context context) {
        prefs(context).edit().putLong(KEY_LAST_PAUSE, System.currentTimeMillis()).commit();
    }

    /** Uses not yet reported to the server. */
    public static int getAppUsedCount(Context context) {
        return prefs(context).getInt(KEY_UNREPORTED, 0);
    }

    /** Called after a successful report. */
    public static synchronized void clearAppUsedCount(Context context) {
        prefs(context).edit().putInt(KEY_UNREPORTED, 0).commit();
    }
}
