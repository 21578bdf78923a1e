/*
 * Stand-in for the feedback SDK's page listener: moves the tab indicator under the selected tab
 * and gives that tab UfoConfig.tabLeftTextColor, the other one UfoConfig.tabRightTextColor.
 */
package com.baidu.ufosdk.ui;

import android.support.v4.view.ViewPager;

import com.baidu.ufosdk.UfoConfig;

class FeedbackPageChangeListener implements ViewPager.OnPageChangeListener {

    private final FeedbackViewPagerActivity activity;

    FeedbackPageChangeListener(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.tabIndicator.setTranslationX(position * activity.halfScreenWidth);
        activity.tabLeft.setTextColor(position == 0 ? UfoConfig.tabLeftTextColor : UfoConfig.tabRightTextColor);
        activity.tabRight.setTextColor(position == 1 ? UfoConfig.tabLeftTextColor : UfoConfig.tabRightTextColor);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
