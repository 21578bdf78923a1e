/*
 * Shows short single-line Snackbar messages from either a string or a string resource id. Both
 * start from the same default builder with a fixed duration and are handed to
 * SnackbarManager.show.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;

import com.baidu.clouda.mobile.mdui.snackbar.Snackbar;
import com.baidu.clouda.mobile.mdui.snackbar.SnackbarManager;
import com.baidu.clouda.mobile.mdui.snackbar.enums.SnackbarType;

public class SnackbarUtils {

    /**
     * Value passed to Snackbar.duration for every message shown through this class.
     */
    private static final long SNACK_CONFIG_DURATION = 2000;

    public static void showToast(Context context, int resId) {
        SnackbarManager.show(buildSnackbar(context, resId));
    }

    public static void showToast(Context context, String message) {
        SnackbarManager.show(buildSnackbar(context, message));
    }

    private static Snackbar buildSnackbar(Context context, int resId) {
        return buildDefaultSnackbar(context).text(resId);
    }

    private static Snackbar buildSnackbar(Context context, String message) {
        return buildDefaultSnackbar(context).text(message);
    }

    private static Snackbar buildDefaultSnackbar(Context context) {
        return Snackbar.with(context).type(SnackbarType.SINGLE_LINE).duration(SNACK_CONFIG_DURATION);
    }
}
