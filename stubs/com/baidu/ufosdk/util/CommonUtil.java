/*
 * Stand-in for the feedback SDK's CommonUtil: dp to px, a plain loading view (spinner and text)
 * and reading a stream as UTF-8 text.
 */
package com.baidu.ufosdk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonUtil {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static View createLoadingView(Context context, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ProgressBar progress = new ProgressBar(context);
        layout.addView(progress, new LinearLayout.LayoutParams(dp2px(context, 24), dp2px(context, 24)));
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(0xFF666666);
        label.setPadding(dp2px(context, 8), 0, 0, 0);
        layout.addView(label, new LinearLayout.LayoutParams(-2, -2));
        return layout;
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
