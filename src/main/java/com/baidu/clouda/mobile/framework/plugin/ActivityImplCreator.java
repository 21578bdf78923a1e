/*
 * Builds the implementation object behind a proxy host activity from extras in the host's launch
 * intent. It loads the named class through PluginReflect when a plugin APK path is given, and
 * otherwise through Class.forName. If nothing can be built, it finishes the host and starts the
 * package's launch activity instead.
 */
package com.baidu.clouda.mobile.framework.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.PluginReflect;

class ActivityImplCreator {
	private static final String TAG = ActivityImplCreator.class.getSimpleName();

	/**
	 * Pairs the created instance with the APK path it came from; apkPath is null when the class
	 * was found with Class.forName.
	 */
	public static class ActivityImplLoader<T> {
		T activityImpl;
		String apkPath;
		public ActivityImplLoader(T activityImpl, String apkPath) {
			this.activityImpl = activityImpl;
			this.apkPath = apkPath;
		}
	}
	/**
	 * Returns null when no implementation was built, and by then the host has already been
	 * finished and a relaunch requested, so callers must stop using it.
	 */
	public static <T> ActivityImplLoader<T> createActivityImpl(Activity activity) {
		ActivityImplLoader<T> activityImpl = null;
		// Every Throwable, class loading errors included, is caught so that failure falls through
		// to the relaunch path below.
		try {
			Intent intent = activity.getIntent();
			if (intent != null) {
				intent.getIntExtra(GeneralActivityBridge.EXTRA_ACTIVITY_HOST_TYPE, -1);
				activityImpl = ActivityImplCreator.createActivityImplInPlugin(activity, intent);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (activityImpl == null) {
			// 未找到匹配的插件
			activity.finish();
			try {
				String url = activity.getIntent().getStringExtra("_lightapp_url");
				LogUtils.e(TAG, "Failed to create activity  & url=" + url);
				// getLaunchIntentForPackage returns null when the package has no launch activity;
				// the exception that follows is caught and only printed.
				Intent newIntent = activity.getPackageManager().getLaunchIntentForPackage(
					activity.getPackageName());
				if (!TextUtils.isEmpty(url)) {
					newIntent.putExtra("_lightapp_url", url);
				}
				activity.startActivity(newIntent);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return activityImpl;
	}

	/**
	 * Returns null when the implementation class name extra is missing; both branches call
	 * newInstance, so the class needs an accessible no-argument constructor.
	 */
	private static <T> ActivityImplLoader<T> createActivityImplInPlugin(Activity activity, Intent intent) {
		ActivityImplLoader<T> activityImpl = null;
		String implName = 
			intent.getStringExtra(GeneralActivityBridge.EXTRA_ACTIVITY_IMPLIMENTATION);
		String apkPath = intent.getStringExtra(GeneralActivityBridge.EXTRA_PLUGIN_APKPATH);

		if (null == implName) {
			LogUtils.e(TAG, "Activity name or plugin name is not specified");
		} else {
			try {
				// A null or empty APK path means the class is looked up by name alone.
				if (!TextUtils.isEmpty(apkPath)) {
					Class<?> implClass = PluginReflect.getClass(activity, apkPath, implName);
					activityImpl = new ActivityImplLoader<T>((T)implClass.newInstance(), apkPath);
				} else {
					Class<?> implClass = Class.forName(implName);
					activityImpl = new ActivityImplLoader<T>((T)implClass.newInstance(), null);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				activityImpl = null;
			}
		}

		return activityImpl;
	}
}
