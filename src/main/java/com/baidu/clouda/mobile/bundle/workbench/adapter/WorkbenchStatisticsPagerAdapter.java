/*
 * Serves a list of ready-made views as ViewPager pages. Each view is its own page object, so
 * isViewFromObject compares by identity. instantiateItem adds the view at a position to the
 * container, and destroyItem removes whatever view it is given.
 */
package com.baidu.clouda.mobile.bundle.workbench.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class WorkbenchStatisticsPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public WorkbenchStatisticsPagerAdapter() {
    }

    public WorkbenchStatisticsPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    /**
     * Replaces the list reference and notifies the pager. getItemPosition keeps the PagerAdapter
     * default, so pages that already exist are not re-created for the new list.
     */
    public void updateList(ArrayList<View> views) {
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    private View getViewAt(int position) {
        return views != null ? views.get(position) : null;
    }

    /**
     * The view is taken from the object argument, not looked up by position in the current list.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (view != null) {
            container.removeView(view);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Yields null when no list is held. A found view is added with full width and content
        // height.
        View view = getViewAt(position);
        if (view != null) {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }
}
