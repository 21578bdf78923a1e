// Stand-in for the statistics module's settings com.baidu.sumeru.lightapp.stat.StatisticSettings
// (outside code, not in the repository): the send switch and the last send time, kept in
// SharedPreferences.
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;
import android.content.SharedPreferences;

final class StatisticSettings {

    private static final String PREFS_NAME = "lightapp_statistic_settings";

    private static final String KEY_SEND_DISABLED = "statistic_send_disabled";

    private static final String KEY_LAST_SEND_TIME = "last_send_statistic_time";

    private StatisticSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** True when statistics must not be sent (off unless the stored switch says so). */
    static boolean getStatisticSendDisabled(Context context) {
        return prefs(context).getBoolean(KEY_SEND_DISABLED, false);
    }

    /** Time of the last send in ms, 0 when never sent. */
    static long getLastSendStatisticTime(Context context) {
        return prefs(context).getLong(KEY_LAST_SEND_TIME, 0L);
    }

    /** Records now as the last send time. */
    static void setLastSendStatisticTime(Context context) {
        prefs(context).edit().putLong(KEY_LAST_SEND_TIME, System.currentTimeMillis()).commit();
    }
}
