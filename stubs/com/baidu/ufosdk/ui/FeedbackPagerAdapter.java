/*
 * Stand-in for the feedback SDK's pager adapter: shows the given page views in order.
 */
package com.baidu.ufosdk.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class FeedbackPagerAdapter extends PagerAdapter {

    private final List pages;

    FeedbackPagerAdapter(FeedbackViewPagerActivity activity, List pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = (View) pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
