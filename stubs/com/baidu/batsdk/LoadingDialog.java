// Stand-in for the crash/feedback SDK's progress dialog com.baidu.batsdk.LoadingDialog
// (outside code, not in the repository): a small non-cancelable dialog with a spinner,
// built in code like the SDK's other screens.
package com.baidu.batsdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.batsdk.util.DisplayUtils;

class LoadingDialog extends Dialog {

    LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DisplayUtils.dipToPx(context, 16);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Color.WHITE);

        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        layout.addView(progress);

        TextView text = new TextView(context);
        text.setText("正在发送…");
        text.setTextColor(Color.DKGRAY);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);

        setContentView(layout);
    }
}
