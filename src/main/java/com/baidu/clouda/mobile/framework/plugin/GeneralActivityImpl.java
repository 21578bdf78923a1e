/*
 * Runs a plugin's activity code inside a host activity. The host passes in a
 * GeneralActivitySuperBridge, and almost every Activity callback here is forwarded to the bridge's
 * matching ...Super method. The class does real work in three places. It builds launch Intents
 * that target the host activity class and carry the plugin class name. From onCreate on, it serves
 * the plugin apk's Resources, Theme and AssetManager in place of the host's. It turns that
 * substitution off while the host installs content views. Subclasses supply getActivity and
 * getActivitySuperBridge, and the bridge must be present before any callback runs, because each
 * forwarding method dereferences it.
 */
package com.baidu.clouda.mobile.framework.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.clouda.mobile.utils.ResHelper;

public abstract class GeneralActivityImpl implements GeneralActivityBridge {

	// while false, getResources/getTheme/getAssets fall back to the host's
	private Boolean mShouldInterceptResources = true;
	/**
	 * Plugin apk Resources loaded in onCreate. It stays null when no apk path is set or when
	 * loading yields null, and the host's resources are then used.
	 */
	private Resources mApkRes = null;
	/**
	 * Theme built from mApkRes in onCreate; it is non-null only when mApkRes is.
	 */
	private Resources.Theme mApkTheme = null;

	/**
	 * Path of the plugin apk. onCreate reads it to load resources, and setPluginCommParam copies
	 * it into launch Intents.
	 */
	private String mApkPath = null;

	protected void setApkPath(String apkPath) {
		mApkPath = apkPath;
	}

	protected String getApkPath() {
		return mApkPath;
	}

	// use plugin activity's superclass to find host activity's
	// implementation class name(part of plugin framework's class name)
	private static String getImplClassName(Class actClazz) {
		// Stays null for any class not derived from PluginActivityBase, and also if the check
		// throws; callers pass the result straight into a ComponentName.
		String clazz = null;

		try {
			if (PluginActivityBase.class.isAssignableFrom(actClazz)) {
				clazz = "com.baidu.clouda.mobile.framework.plugin.PluginHostActivity";
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return clazz;
	}

	/**
	 * Writes _act_type 0 and the plugin class name under _act_impl, then points the Intent at the
	 * class chosen by getImplClassName. Unlike setPluginCommParam, it adds no apk path and takes
	 * its context from the caller, so it needs no plugin instance.
	 */
	private static void setHostCommParam(Context context, Intent data, Class clazz) {
		data.putExtra("_act_type", 0);
		data.putExtra("_act_impl", clazz.getName());
		String implClassName = getImplClassName(clazz);
		data.setComponent(new ComponentName(context, implClassName));
	}

	/**
	 * Single-mode variant that passes the caller's id through to _id.
	 */
	public static Intent getNewIntentSingle(Context context, Class clazz, int id) {
		return getNewIntent(context, clazz, true, id);
	}

	public static Intent getNewIntentSingle(Context context, Class clazz) {
		return getNewIntent(context, clazz, true, 0);
	}

	/**
	 * Standard-mode variant: _launch_mode 0 and _id 0.
	 */
	public static Intent getNewIntentStandard(Context context, Class clazz) {
		return getNewIntent(context, clazz, false, 0);
	}

	/**
	 * Shared by the three public factories. It fills the routing extras, then _launch_mode (1 when
	 * single, else 0) and _id. For example, getNewIntentSingle(ctx, Foo.class) with Foo extending
	 * PluginActivityBase yields _act_impl set to Foo's full name, _launch_mode 1, _id 0, and
	 * component PluginHostActivity.
	 */
	private static Intent getNewIntent(Context context, Class clazz, boolean single, int id) {
		Intent intent = new Intent();

		setHostCommParam(context, intent, clazz);
		if (single) {
			intent.putExtra("_launch_mode", 1);
		} else {
			intent.putExtra("_launch_mode", 0);
		}
		intent.putExtra("_id", id);

		return intent;
	}

	/**
	 * Instance form of the routing setup. It also records this plugin's apk path under
	 * _plugin_apkpath and uses the hosting activity as the ComponentName context.
	 */
	protected void setPluginCommParam(Intent data, Class clazz) {
		data.putExtra("_act_type", 0);
		data.putExtra("_act_impl", clazz.getName());
		data.putExtra("_plugin_apkpath", mApkPath);
		String implClassName = getImplClassName(clazz);
		data.setComponent(new ComponentName(getActivity(), implClassName));
	}

	/**
	 * A null intent or class makes this a no-op. Otherwise the Intent's component is overwritten
	 * with the host activity before the hosting activity starts it, so any component the caller
	 * set is replaced.
	 */
	public void startActivity(Intent intent, Class clazz) {
		if (null == intent || null == clazz) {
			return;
		}
		setPluginCommParam(intent, clazz);
		getActivity().startActivity(intent);
	}


	@SuppressLint("NewApi")
	public void startActivity(Intent intent, Bundle options, Class clazz) {
		if (null == intent || null == clazz) {
			return;
		}
        // Starting with options needs API 16, so on API 15 and below this returns without starting
        // anything.
        if (Build.VERSION.SDK_INT > 15) {
    		setPluginCommParam(intent, clazz);
    		getActivity().startActivity(intent, options);
        }
	}

	public void startActivityForResult(Intent intent, int requestCode, Class clazz) {
		if (null == intent || null == clazz) {
			return;
		}
		setPluginCommParam(intent, clazz);
		getActivity().startActivityForResult(intent, requestCode);
	}

	 @SuppressLint("NewApi")
	 public void startActivityForResult(Intent intent, int requestCode, Bundle
	 options, Class clazz) {
		if (null == intent || null == clazz) {
			return;
		}
        // Same API 16 gate as the options overload of startActivity; below it, no activity starts
        // and no result arrives.
        if (Build.VERSION.SDK_INT > 15) { 
    		setPluginCommParam(intent, clazz);
    		getActivity().startActivityForResult(intent, requestCode, options);
        }
	 }

	public void setContentView(int layoutResID) {

		// Inflates with no parent, so the root element's layout attributes are not applied. It
		// then goes through the View overload to get its interception switch.
		setContentView(LayoutInflater.from(getActivity()).inflate(layoutResID, null));
	}

	public void setContentView(View view) {
		// Interception is off for the whole host call, so getResources, getTheme and getAssets
		// here answer with the host's objects while the view is installed. If the host call
		// throws, the flag is not restored and interception stays off.
		synchronized (mShouldInterceptResources) {
			mShouldInterceptResources = false;
			getActivity().setContentView(view);
			mShouldInterceptResources = true;
		}
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Same interception switch as setContentView(View).
		synchronized (mShouldInterceptResources) {
			mShouldInterceptResources = false;
			getActivity().setContentView(view, params);
			mShouldInterceptResources = true;
		}
	}

	public void addContentView(View view, ViewGroup.LayoutParams params) {
		// Same interception switch as setContentView(View).
		synchronized (mShouldInterceptResources) {
			mShouldInterceptResources = false;
			getActivity().addContentView(view, params);
			mShouldInterceptResources = true;
		}
	}

	/**
	 * Supplied by the subclass; every launch and content method here acts on the returned
	 * activity.
	 */
	@Override
	public abstract Activity getActivity();

	/**
	 * Supplied by the subclass; it must be non-null before any lifecycle or forwarding method is
	 * called.
	 */
	@Override
	public abstract GeneralActivitySuperBridge getActivitySuperBridge();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host's onCreate runs first. Plugin resources load only after it returns, so until
		// then getResources still falls back to the host.
		getActivitySuperBridge().onCreateSuper(savedInstanceState);

		String apkPath = getApkPath();
		// An empty or null path skips loading, leaving mApkRes and mApkTheme null so every
		// resource getter uses the host's.
		if (!TextUtils.isEmpty(apkPath)) {
			// Plugin Resources are built from the apk path with the host's Resources as the base.
			// They are installed into the activity through ResHelper.setResources and given a
			// fresh theme. The style from ResHelper.selectDefaultTheme2 is applied with force
			// true, overriding values already set.
			mApkRes = ResHelper.getRes(getActivitySuperBridge().getResourcesSuper(), apkPath);
			if (null != mApkRes) {
				ResHelper.setResources(getActivity(), mApkRes);
				mApkTheme = mApkRes.newTheme();
				int theme = ResHelper.selectDefaultTheme2(getActivity());
				mApkTheme.applyStyle(theme, true);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Like the callbacks that follow, this passes the same arguments to the bridge's ...Super
		// counterpart and returns its result unchanged. A plugin subclass that overrides it and
		// calls super reaches that counterpart.
		getActivitySuperBridge().onDestroySuper();
	}

	@Override
	public void onRestart() {
		getActivitySuperBridge().onRestartSuper();
	}

	@Override
	public void onStart() {
		getActivitySuperBridge().onStartSuper();
	}

	@Override
	public void onStop() {
		getActivitySuperBridge().onStopSuper();
	}

	@Override
	public void onResume() {
		getActivitySuperBridge().onResumeSuper();
	}

	@Override
	public void onPause() {
		getActivitySuperBridge().onPauseSuper();
	}

	@Override
	public void onNewIntent(Intent intent) {
		getActivitySuperBridge().onNewIntentSuper(intent);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		getActivitySuperBridge().onRestoreInstanceStateSuper(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		getActivitySuperBridge().onSaveInstanceStateSuper(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivitySuperBridge().onActivityResultSuper(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		getActivitySuperBridge().onBackPressedSuper();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		getActivitySuperBridge().onConfigurationChangedSuper(newConfig);
	}

	@Override
	public void onLowMemory() {
		getActivitySuperBridge().onLowMemorySuper();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The boolean comes straight from the bridge, so consumption of the key event is decided
		// on the host side.
		return getActivitySuperBridge().onKeyUpSuper(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return getActivitySuperBridge().onCreateOptionsMenuSuper(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return getActivitySuperBridge().onPrepareOptionsMenuSuper(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return getActivitySuperBridge().onOptionsItemSelectedSuper(item);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActionModeFinished(ActionMode mode) {
		getActivitySuperBridge().onActionModeFinishedSuper(mode);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActionModeStarted(ActionMode mode) {
		getActivitySuperBridge().onActionModeStartedSuper(mode);
	}

	@SuppressLint("NewApi")
	@Override
	public void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		getActivitySuperBridge().onApplyThemeResourceSuper(theme, resid, first);
	}

	@SuppressLint("NewApi")
	@Override
	public void onAttachFragment(Fragment fragment) {
		getActivitySuperBridge().onAttachFragmentSuper(fragment);
	}

	@Override
	public void onAttachedToWindow() {
		getActivitySuperBridge().onAttachedToWindowSuper();
	}

	@Override
	public void onChildTitleChanged(Activity childActivity, CharSequence title) {
		getActivitySuperBridge().onChildTitleChangedSuper(childActivity, title);
	}

	@Override
	public void onContentChanged() {
		getActivitySuperBridge().onContentChangedSuper();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return getActivitySuperBridge().onContextItemSelectedSuper(item);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		getActivitySuperBridge().onContextMenuClosedSuper(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getActivitySuperBridge().onCreateContextMenuSuper(menu, v, menuInfo);
	}

	@SuppressLint("NewApi")
	@Override
	public CharSequence onCreateDescription() {
		return getActivitySuperBridge().onCreateDescriptionSuper();
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		return getActivitySuperBridge().onCreateDialogSuper(id, args);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return getActivitySuperBridge().onCreateDialogSuper(id);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
		getActivitySuperBridge().onCreateNavigateUpTaskStackSuper(builder);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return getActivitySuperBridge().onCreatePanelMenuSuper(featureId, menu);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreatePanelView(int featureId) {
		return getActivitySuperBridge().onCreatePanelViewSuper(featureId);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
		return getActivitySuperBridge().onCreateThumbnailSuper(outBitmap, canvas);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return getActivitySuperBridge().onCreateViewSuper(name, context, attrs);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return getActivitySuperBridge().onCreateViewSuper(parent, name, context, attrs);
	}

	@Override
	public void onDetachedFromWindow() {
		getActivitySuperBridge().onDetachedFromWindowSuper();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return getActivitySuperBridge().onGenericMotionEventSuper(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return getActivitySuperBridge().onKeyDownSuper(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return getActivitySuperBridge().onKeyLongPressSuper(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return getActivitySuperBridge().onKeyMultipleSuper(keyCode, repeatCount, event);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		return getActivitySuperBridge().onKeyShortcutSuper(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return getActivitySuperBridge().onMenuItemSelectedSuper(featureId, item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return getActivitySuperBridge().onMenuOpenedSuper(featureId, menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onNavigateUp() {
		return getActivitySuperBridge().onNavigateUpSuper();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onNavigateUpFromChild(Activity child) {
		return getActivitySuperBridge().onNavigateUpFromChildSuper(child);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		getActivitySuperBridge().onOptionsMenuClosedSuper(menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		getActivitySuperBridge().onPanelClosedSuper(featureId, menu);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		getActivitySuperBridge().onPostCreateSuper(savedInstanceState);
	}

	@Override
	public void onPostResume() {
		getActivitySuperBridge().onPostResumeSuper();
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		getActivitySuperBridge().onPrepareDialogSuper(id, dialog, args);
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		getActivitySuperBridge().onPrepareDialogSuper(id, dialog);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {
		getActivitySuperBridge().onPrepareNavigateUpTaskStackSuper(builder);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onPreparePanel(int featureId, View v, Menu menu) {
		return getActivitySuperBridge().onPreparePanelSuper(featureId, v, menu);
	}

	@SuppressLint("NewApi")
	@Override
	public void onProvideAssistData(Bundle data) {
		getActivitySuperBridge().onProvideAssistDataSuper(data);
	}

	@SuppressLint("NewApi")
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return getActivitySuperBridge().onRetainCustomNonConfigurationInstanceSuper();
	}

	@Override
	public boolean onSearchRequested() {
		return getActivitySuperBridge().onSearchRequestedSuper();
	}

	@Override
	public void onTitleChanged(CharSequence title, int color) {
		getActivitySuperBridge().onTitleChangedSuper(title, color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return getActivitySuperBridge().onTouchEventSuper(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return getActivitySuperBridge().onTrackballEventSuper(event);
	}

	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		getActivitySuperBridge().onTrimMemorySuper(level);
	}

	@Override
	public void onUserInteraction() {
		getActivitySuperBridge().onUserInteractionSuper();
	}

	@Override
	public void onUserLeaveHint() {
		getActivitySuperBridge().onUserLeaveHintSuper();
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		getActivitySuperBridge().onWindowAttributesChangedSuper(params);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		getActivitySuperBridge().onWindowFocusChangedSuper(hasFocus);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		return getActivitySuperBridge().onWindowStartingActionModeSuper(callback);
	}

	@Override
	public void openContextMenu(View view) {
		getActivitySuperBridge().openContextMenuSuper(view);
	}

	@SuppressLint("NewApi")
	@Override
	public void openOptionsMenu() {
		getActivitySuperBridge().openOptionsMenuSuper();
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		getActivitySuperBridge().overridePendingTransitionSuper(enterAnim, exitAnim);
	}

	@Override
	public Resources getResources() {
		Resources res;
		synchronized (mShouldInterceptResources) {
			// Plugin Resources are used only after onCreate loaded them and while interception is
			// on. Before onCreate, after a failed load, and inside a content-view call,
			// getResourcesSuper answers instead.
			if (null == mApkRes || !mShouldInterceptResources) {
				res = getActivitySuperBridge().getResourcesSuper();
			} else {
				res = mApkRes;
			}
		}
		return res;
	}

	@Override
	public Resources.Theme getTheme() {
		Resources.Theme theme;
		synchronized (mShouldInterceptResources) {
			// Follows the same rule as getResources; because mApkTheme is set only alongside
			// mApkRes, a missing plugin theme also means the host's theme is returned.
			if (null == mApkTheme || !mShouldInterceptResources) {
				theme = getActivitySuperBridge().getThemeSuper();
			} else {
				theme = mApkTheme;
			}
		}
		return theme;
	}

	@Override
	public AssetManager getAssets() {
		AssetManager am;
		synchronized (mShouldInterceptResources) {
			// Plugin assets come from the loaded apk Resources, so asset names resolve inside the
			// plugin apk exactly when getResources would return the plugin's.
			if (null == mApkRes || !mShouldInterceptResources) {
				am = getActivitySuperBridge().getAssetsSuper();
			} else {
				am = mApkRes.getAssets();
			}
		}
		return am;
	}
}
