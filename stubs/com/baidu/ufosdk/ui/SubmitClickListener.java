/*
 * Stand-in for the feedback SDK's submit-button listener: sends the feedback.
 */
package com.baidu.ufosdk.ui;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    private final FeedbackViewPagerActivity activity;

    SubmitClickListener(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendMessage();
    }
}
