/*
 * Pages through a fixed list of fragments with titles, handing FragmentPagerAdapter each fragment
 * by position and logging when pages are created and destroyed.
 */
package com.baidu.clouda.mobile.component;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.utils.LogUtils;

import java.util.ArrayList;

/**
 * 基于{@link FragmentPagerAdapter}的分页适配器<br>
 *
 */
public class CptPagerAdapter extends FragmentPagerAdapter {
    private static final String logTag = CptPagerAdapter.class.getSimpleName();

    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    /**
     * With no lists given, getCount returns 0 and no page is shown.
     */
    public CptPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        LogUtils.d(logTag, "position=" + position
                + ",object=" + object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the FragmentManager already holds instead of
        // calling getItem, so this log and the one in getItem can differ.
        Object result = super.instantiateItem(container, position);
        LogUtils.d(logTag, "position=" + position + ",result=" + result);
        return result;
    }

    /**
     * Keeps the caller's lists themselves, not copies; titles must have at least as many entries
     * as fragments, since getPageTitle indexes it with any page position.
     */
    public CptPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,
            ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        if (null != fragments) {
            result = fragments.get(position);
        }
        LogUtils.d(logTag, "position=" + position + ",result=" + result);
        return result;
    }

    @Override
    public int getCount() {
        return null != fragments ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null != titles ? titles.get(position) : null;
    }

}
