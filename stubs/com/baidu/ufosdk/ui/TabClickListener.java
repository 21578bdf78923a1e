/*
 * Stand-in for the feedback SDK's tab listener: shows page 0 (FAQ) or 1 (feedback form).
 */
package com.baidu.ufosdk.ui;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    private final FeedbackViewPagerActivity activity;
    private final int index;

    TabClickListener(FeedbackViewPagerActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(index);
    }
}
