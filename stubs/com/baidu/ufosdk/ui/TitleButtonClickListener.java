/*
 * Stand-in for the feedback SDK's title-button listener: opens the feedback list.
 */
package com.baidu.ufosdk.ui;

import android.view.View;

class TitleButtonClickListener implements View.OnClickListener {

    private final FeedbackViewPagerActivity activity;

    TitleButtonClickListener(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openFeedbackList();
    }
}
