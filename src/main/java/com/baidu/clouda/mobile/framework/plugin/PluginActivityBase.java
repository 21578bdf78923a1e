/*
 * Concrete plugin activity base. It stores the bridge and apk path given to
 * setActivitySuperBridge, which must run before onCreate, and answers activity and fragment
 * requests through that bridge.
 */
package com.baidu.clouda.mobile.framework.plugin;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;

public class PluginActivityBase extends GeneralActivityImpl {

	private GeneralActivitySuperBridge mActivitySuperBridge = null;

	@Override
	public void setActivitySuperBridge(GeneralActivitySuperBridge activitySuperBridge, String apkPath) {
		setApkPath(apkPath);
		mActivitySuperBridge = activitySuperBridge;
	}

	@Override
	public GeneralActivitySuperBridge getActivitySuperBridge() {
		return mActivitySuperBridge;
	}

	@Override
	public Activity getActivity() {
		return getActivitySuperBridge().getActivity();
	}

	@Override
	public FragmentManager getSupportFragmentManager() {
		return getActivitySuperBridge().getSupportFragmentManager();
	}
	
	protected void replaceFragment(int viewResId, Fragment fragment, String tag) {

		FragmentTransaction debugTransaction = getActivitySuperBridge().getSupportFragmentManager().beginTransaction();

		debugTransaction.replace(viewResId, fragment, tag);
		
		// Commits even after the host saved its state; such a change can be lost when that state
		// is restored.
		debugTransaction.commitAllowingStateLoss();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates the layout parser taken from getResources, so the id resolves against the
		// plugin apk once onCreate has loaded it.
		setContentView(LayoutInflater.from(getActivity()).inflate(getResources().getLayout(layoutResID), null));
	}
}
