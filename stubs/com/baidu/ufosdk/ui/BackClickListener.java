/*
 * Stand-in for the feedback SDK's back-arrow listener: the same as the BACK key.
 */
package com.baidu.ufosdk.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    private final FeedbackViewPagerActivity activity;

    BackClickListener(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.backPressed = true;
        activity.onBackAction();
    }
}
