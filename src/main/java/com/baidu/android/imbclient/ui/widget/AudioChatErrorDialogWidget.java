/*
 * Lazily created shared instance that shows a message dialog with one confirm button. The button
 * has no listener, so tapping it only closes the dialog.
 */
package com.baidu.android.imbclient.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.baidu.clouda.mobile.crm.R;

/**
 * 录音太短或失败时的提示框。
 */
public class AudioChatErrorDialogWidget {
    private static AudioChatErrorDialogWidget instance;

    /**
     * synchronized stops two threads from each creating an instance.
     */
    public static synchronized AudioChatErrorDialogWidget getInstance() {
        if (instance == null) {
            instance = new AudioChatErrorDialogWidget();
        }
        return instance;
    }

    public void show(Activity activity) {
        // A null or finishing activity gets no dialog and no error.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.bd_im_audio_error)
                .setPositiveButton(R.string.bd_im_remark_confirm, null)
                .show();
    }
}
