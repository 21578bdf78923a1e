/*
 * Support fragment base that calls the buildSelfContent hook from onCreate. On each onCreateView,
 * it returns a previously built mFragmentView after detaching it from any old parent.
 */
package com.baidu.clouda.mobile.framework.plugin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.utils.LogUtils;

public class PluginFragmentBase extends Fragment {

	protected PluginActivityBase mActivityBase;
	protected View mFragmentView;

	public PluginFragmentBase() {

	}

	public PluginFragmentBase(PluginActivityBase activityBase) {
		mActivityBase = activityBase;
	}

	protected void buildSelfContent() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buildSelfContent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LogUtils.d1("this=" + this);
		// A View can have only one parent, so the kept view must leave its last container before
		// it is returned again.
		if (null != mFragmentView) {
			ViewGroup parent = (ViewGroup) mFragmentView.getParent();
			if (null != parent) {
				parent.removeView(mFragmentView);
			}
		}
        return null == mFragmentView ?  super.onCreateView(inflater, container, savedInstanceState) : mFragmentView;
    }
}
