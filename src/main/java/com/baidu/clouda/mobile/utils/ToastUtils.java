/*
 * Shows short toasts from a resource id or a text, and does nothing when the context, or the text,
 * is null.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtils {

    public static void showToast(Context context, int resId) {
        if (context != null) {
            // The application context is used so the toast holds no reference to an activity.
            Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
