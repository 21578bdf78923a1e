/*
 * Stand-in for the feedback SDK's keyboard task (run on its own thread from onCreate): after a
 * short wait, raises the soft keyboard for the text box.
 */
package com.baidu.ufosdk.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ContentInputTask implements Runnable {

    private final FeedbackViewPagerActivity activity;

    ContentInputTask(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.contentEdit == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(activity.contentEdit, 0);
                }
            }
        });
    }
}
