/*
 * Hosts an activity implementation that is resolved at runtime and passes the activity's behavior
 * on to it. On first onCreate, createActivityImpl lets a debug setting from manifest meta-data
 * fill the "_act_impl" intent extra. It then asks ActivityImplCreator for a loader and hands the
 * resulting GeneralActivityBridge this host and the loader's apk path. From then on, the
 * overridden callbacks and the getResources, getTheme and getAssets lookups go to the bridge while
 * mActivityImpl is set, and to the ActionBarActivity superclass otherwise; onCreate also needs
 * ActivityRecordList's approval. The methods ending in Super run the other way, calling straight
 * into the superclass so the bridge can reach framework behavior without re-entering these
 * overrides. The weakly held dialog list is separate state that only addDialog and removeAllDialog
 * touch.
 */
package com.baidu.clouda.mobile.framework.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.clouda.mobile.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 将Activity生命周期中的事件分发给GeneralActivityBridge实现；
 * 未加载到实现时交由父类处理。
 */
public class PluginHostActivity extends ActionBarActivity implements GeneralActivitySuperBridge {

	/**
	 * The loaded implementation. It is null until createActivityImpl gets a non-null loader, and
	 * null again once onDestroy finishes. Every forwarding method checks it on each call, so the
	 * choice between bridge and superclass is made per call. Resources read before onCreate or
	 * after onDestroy come from the host itself.
	 */
	private GeneralActivityBridge mActivityImpl = null;
	/**
	 * Holds dialogs by weak reference so that registering one here does not keep it alive once
	 * nothing else uses it. Entries whose dialog was collected stay in the list until
	 * removeAllDialog clears it.
	 */
	private ArrayList<WeakReference<Dialog>> mDialogs = new ArrayList<WeakReference<Dialog>>();

	/**
	 * Dismisses each registered dialog that still exists and is showing, then empties the list
	 * whatever the outcome. For example, with three entries where one dialog was garbage
	 * collected, one is hidden and one is on screen, exactly one dismiss() call happens and the
	 * list ends with zero entries.
	 */
	public void removeAllDialog() {
		for (int i = 0; i < mDialogs.size(); i++) {
			WeakReference<Dialog> ref = mDialogs.get(i);
			Dialog d = ref.get();
			if (d != null && d.isShowing()) {
				d.dismiss();
			}
		}
		mDialogs.clear();
	}

	/**
	 * Registers a dialog for later bulk dismissal by removeAllDialog, synchronizing on this host
	 * while appending. Duplicates are not filtered, so adding the same dialog twice creates two
	 * entries; the second is skipped at removal because the dialog is no longer showing.
	 */
	public synchronized void addDialog(Dialog dialog) {
		WeakReference<Dialog> ref = new WeakReference<Dialog>(dialog);
		mDialogs.add(ref);
	}

	/**
	 * Reads the string meta-data entry "plugin_debug_config" declared for this activity's
	 * component and parses it as JSON into a PluginDebugConfig. Any exception on the way is
	 * printed and the method returns null, for example the component not being found or the
	 * activity having no meta-data bundle. Callers must therefore treat null as no debug setting.
	 */
	protected PluginDebugConfig getPluginDebugConfig() {
		PluginDebugConfig config = null;
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA);
			String value = info.metaData.getString("plugin_debug_config");
			config = JsonUtils.fromJson(value, PluginDebugConfig.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;

	}

	/**
	 * Makes sure the intent names an implementation. An explicit non-empty "_act_impl" extra
	 * always wins; only when it is absent or empty is the debugFragment from the meta-data config
	 * written into the intent under that key. Because the intent object itself is updated, later
	 * getIntent() reads in this activity see the debug value too. A null config or an empty
	 * debugFragment leaves the intent unchanged.
	 */
	private void initDebugConfig() {
		String fragment = null;
		Intent intent = getIntent();
		if (null != intent) {
			fragment = intent.getStringExtra("_act_impl");
		}
		if (TextUtils.isEmpty(fragment)) {
			PluginDebugConfig debugConfig = getPluginDebugConfig();
			if (debugConfig != null && !TextUtils.isEmpty(debugConfig.debugFragment)) {
				intent.putExtra("_act_impl", debugConfig.debugFragment);
			}
		}

	}

	/**
	 * Must run before any forwarding happens: initDebugConfig first settles the "_act_impl" extra,
	 * and only then does ActivityImplCreator.createActivityImpl receive this activity. A null
	 * loader leaves mActivityImpl null, and the host behaves as a plain ActionBarActivity. A
	 * non-null loader's activityImpl must implement GeneralActivityBridge, or the cast throws
	 * ClassCastException.
	 */
	private void createActivityImpl() {
		initDebugConfig();
		ActivityImplCreator.ActivityImplLoader loader = ActivityImplCreator.createActivityImpl(this);
		if (loader != null) {
			mActivityImpl = (GeneralActivityBridge) loader.activityImpl;
			// The bridge receives this host, through the GeneralActivitySuperBridge interface, and
			// the apk path before any lifecycle call reaches it. This is what lets it call the
			// Super methods further down.
			mActivityImpl.setActivitySuperBridge(this, loader.apkPath);
		}
	}

	/**
	 * Gives the bridge the real Activity object behind the GeneralActivitySuperBridge interface.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Once the bridge exists, resource, theme and asset lookups on this activity come from it, so
	 * anything the host inflates or styles afterwards resolves through the bridge's objects. The
	 * bridge can still get the host's own objects through getResourcesSuper, getThemeSuper and
	 * getAssetsSuper.
	 */
	@Override
	public Resources getResources() {
		return mActivityImpl != null ? mActivityImpl.getResources() : super.getResources();
	}

	@Override
	public Resources.Theme getTheme() {
		return mActivityImpl != null ? mActivityImpl.getTheme() : super.getTheme();
	}

	@Override
	public AssetManager getAssets() {
		return mActivityImpl != null ? mActivityImpl.getAssets() : super.getAssets();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Creates the implementation only when none is set, so a repeated onCreate on the same
		// instance reuses the existing bridge.
		if (mActivityImpl == null) {
			createActivityImpl();

		}
		// 判断是否是当前实例需要进行onCreate回调
		boolean isNewAct = ActivityRecordList.onCreate(this, savedInstanceState);
		System.out.println("LightAppActivity  onCreate isNewAct: " + isNewAct);
		// The bridge's onCreate runs only when an implementation exists and
		// ActivityRecordList.onCreate reported true; in every other case the superclass creates
		// the activity. For example, with a loaded bridge and isNewAct false, super.onCreate runs
		// here, yet mActivityImpl stays set, so onStart, onResume and the rest still go to the
		// bridge.
		if (mActivityImpl != null && isNewAct) {
			mActivityImpl.onCreate(savedInstanceState);
		} else {
			super.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onDestroy() {
		// 将Activity层的onDestroy事件分发给GeneralActivityBridge。
		if (mActivityImpl != null) {
			// When the bridge handles destruction, the superclass onDestroy is not called here;
			// the bridge has onDestroySuper for that.
			mActivityImpl.onDestroy();

		} else {
			super.onDestroy();
		}
		// Runs on both branches, so ActivityRecordList hears about every destroyed host, bridged
		// or not.
		ActivityRecordList.onDestroy(this);
		// Cleared last so the bridge gets its own onDestroy first. Any callback after this point,
		// and any getResources call, falls back to the superclass.
		mActivityImpl = null;

	}

	@Override
	public void onRestart() {
		// 将Activity层的onRestart事件分发给GeneralActivityBridge。
		if (mActivityImpl != null) {
			mActivityImpl.onRestart();
		} else {
			super.onRestart();
		}
	}

	@Override
	public void onStart() {
		// 将Activity层的onStart事件分发给GeneralActivityBridge。
		if (mActivityImpl != null) {
			mActivityImpl.onStart();
		} else {
			super.onStart();
		}
	}

	@Override
	public void onStop() {
		// 将Activity层的onStop事件分发给GeneralActivityBridge。
		if (mActivityImpl != null) {
			mActivityImpl.onStop();
		} else {
			super.onStop();
		}
	}

	@Override
	public void onResume() {
		// 将Activity层的onResume事件分发给GeneralActivityBridge。
		if (mActivityImpl != null) {
			mActivityImpl.onResume();
		} else {
			super.onResume();
		}
	}

	@Override
	public void onPause() {
		// 将Activity层的onPause事件分发给GeneralActivityBridge。
		if (mActivityImpl != null) {
			mActivityImpl.onPause();;
		} else {
			super.onPause();
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		// 将Activity层的onNewIntent事件分发给GeneralActivityBridge。
		if (mActivityImpl != null) {
			mActivityImpl.onNewIntent(intent);;
		} else {
			super.onNewIntent(intent);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 将Activity层的onSaveInstanceState事件分发给GeneralActivityBridge。
		if (mActivityImpl != null) {
			// With a bridge present, the superclass does not save view state here. The framework's
			// saved hierarchy reaches outState when the bridge calls onSaveInstanceStateSuper.
			mActivityImpl.onSaveInstanceState(outState);;
		} else {
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// 将Activity层的onRestoreInstanceState事件分发给GeneralActivityBridge。
		if (mActivityImpl != null) {
			mActivityImpl.onRestoreInstanceState(savedInstanceState);;
		} else {
			super.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 将Activity层的onActivityResult事件分发给GeneralActivityBridge。
		if (mActivityImpl != null) {
			// The bridge receives every result while it exists. The superclass routing of results
			// to fragments happens only if the bridge passes the call on through
			// onActivityResultSuper.
			mActivityImpl.onActivityResult(requestCode, resultCode, data);;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// 将Activity层的onBackPressed事件分发给GeneralActivityBridge。
		if (mActivityImpl != null) {
			// The bridge decides what back does. The default finish-or-pop behavior happens
			// through onBackPressedSuper.
			mActivityImpl.onBackPressed();;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The remaining overrides follow the same pattern without their own comment: the bridge takes
	 * the call when present, otherwise the superclass runs. Where a value is returned, it is the
	 * bridge's alone, not a combination of both.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mActivityImpl != null) {
			mActivityImpl.onConfigurationChanged(newConfig);;
		} else {
			super.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onLowMemory() {
		if (mActivityImpl != null) {
			mActivityImpl.onLowMemory();;
		} else {
			super.onLowMemory();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// For the boolean input callbacks, the bridge's answer alone tells the framework whether
		// the event was consumed. Returning false lets it be treated as unhandled.
		return mActivityImpl != null ? mActivityImpl.onKeyUp(keyCode, event) : super.onKeyUp(
				keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The returned flag controls whether the options menu is shown, so a bridge that builds
		// its own menu must return true itself. The superclass menu setup runs only via
		// onCreateOptionsMenuSuper.
		return mActivityImpl != null ? mActivityImpl.onCreateOptionsMenu(menu) : super
				.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return mActivityImpl != null ? mActivityImpl.onPrepareOptionsMenu(menu) : super
				.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mActivityImpl != null ? mActivityImpl.onOptionsItemSelected(item) : super
				.onOptionsItemSelected(item);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		if (mActivityImpl != null) {
			mActivityImpl.onActionModeFinished(mode);
		} else {
			super.onActionModeFinished(mode);
		}
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		if (mActivityImpl != null) {
			mActivityImpl.onActionModeStarted(mode);
		} else {
			super.onActionModeStarted(mode);
		}
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		if (mActivityImpl != null) {
			mActivityImpl.onApplyThemeResource(theme, resid, first);
		} else {
			super.onApplyThemeResource(theme, resid, first);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		if (mActivityImpl != null) {
			mActivityImpl.onAttachFragment(fragment);
		} else {
			super.onAttachFragment(fragment);
		}
	}

	@Override
	public void onAttachedToWindow() {
		if (mActivityImpl != null) {
			mActivityImpl.onAttachedToWindow();
		} else {
			super.onAttachedToWindow();
		}
	}

	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
		if (mActivityImpl != null) {
			mActivityImpl.onChildTitleChanged(childActivity, title);
		} else {
			super.onChildTitleChanged(childActivity, title);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		return (mActivityImpl != null) ? mActivityImpl.onContextItemSelected(item) : super
				.onContextItemSelected(item);

	}

	@Override
	public void onContextMenuClosed(Menu menu) {

		if (mActivityImpl != null) {
			mActivityImpl.onContextMenuClosed(menu);;
		} else {
			super.onContextMenuClosed(menu);
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		if (mActivityImpl != null) {
			mActivityImpl.onCreateContextMenu(menu, v, menuInfo);;
		} else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}

	}

	@Override
	public CharSequence onCreateDescription() {

		return (mActivityImpl != null) ? mActivityImpl.onCreateDescription() : super
				.onCreateDescription();

	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		// The managed-dialog hooks hand the bridge the id and optional Bundle. The Dialog it
		// returns, possibly null, is what the framework keeps for that id.
		return (mActivityImpl != null) ? mActivityImpl.onCreateDialog(id, args) : super
				.onCreateDialog(id, args);

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		return (mActivityImpl != null) ? mActivityImpl.onCreateDialog(id) : super
				.onCreateDialog(id);

	}

	@Override
	public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {

		if (mActivityImpl != null) {
			mActivityImpl.onCreateNavigateUpTaskStack(builder);;
		} else {
			super.onCreateNavigateUpTaskStack(builder);
		}

	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {

		return (mActivityImpl != null) ? mActivityImpl.onCreatePanelMenu(featureId, menu) : super
				.onCreatePanelMenu(featureId, menu);

	}

	@Override
	public View onCreatePanelView(int featureId) {

		return (mActivityImpl != null) ? mActivityImpl.onCreatePanelView(featureId) : super
				.onCreatePanelView(featureId);

	}

	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {

		return (mActivityImpl != null) ? mActivityImpl.onCreateThumbnail(outBitmap, canvas) : super
				.onCreateThumbnail(outBitmap, canvas);

	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {

		// Both onCreateView overloads are the activity's layout-inflater factory hooks, called for
		// each view tag while a layout is inflated. Letting the bridge answer allows it to supply
		// its own views, and a null return makes the inflater build the view the normal way.
		return (mActivityImpl != null) ? mActivityImpl.onCreateView(name, context, attrs) : super
				.onCreateView(name, context, attrs);

	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

		return (mActivityImpl != null) ? mActivityImpl.onCreateView(parent, name, context, attrs)
				: super.onCreateView(parent, name, context, attrs);

	}

	@Override
	public void onDetachedFromWindow() {

		if (mActivityImpl != null) {
			mActivityImpl.onDetachedFromWindow();
		} else {
			super.onDetachedFromWindow();
		}

	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {

		return (mActivityImpl != null) ? mActivityImpl.onGenericMotionEvent(event) : super
				.onGenericMotionEvent(event);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return (mActivityImpl != null) ? mActivityImpl.onKeyDown(keyCode, event) : super.onKeyDown(
				keyCode, event);

	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		return (mActivityImpl != null) ? mActivityImpl.onKeyLongPress(keyCode, event) : super
				.onKeyLongPress(keyCode, event);

	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {

		return (mActivityImpl != null) ? mActivityImpl.onKeyMultiple(keyCode, repeatCount, event)
				: super.onKeyMultiple(keyCode, repeatCount, event);

	}

	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {

		return (mActivityImpl != null) ? mActivityImpl.onKeyShortcut(keyCode, event) : super
				.onKeyShortcut(keyCode, event);

	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		return (mActivityImpl != null) ? mActivityImpl.onMenuOpened(featureId, menu) : super
				.onMenuOpened(featureId, menu);

	}

	@Override
	public boolean onNavigateUp() {

		return (mActivityImpl != null) ? mActivityImpl.onNavigateUp() : super.onNavigateUp();

	}

	@Override
	public boolean onNavigateUpFromChild(Activity child) {

		return (mActivityImpl != null) ? mActivityImpl.onNavigateUpFromChild(child) : super
				.onNavigateUpFromChild(child);

	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {

		if (mActivityImpl != null) {
			mActivityImpl.onOptionsMenuClosed(menu);;
		} else {
			super.onOptionsMenuClosed(menu);
		}

	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {

		if (mActivityImpl != null) {
			mActivityImpl.onPanelClosed(featureId, menu);;
		} else {
			super.onPanelClosed(featureId, menu);
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		if (mActivityImpl != null) {
			mActivityImpl.onPostCreate(savedInstanceState);;
		} else {
			super.onPostCreate(savedInstanceState);
		}

	}

	@Override
	protected void onPostResume() {

		if (mActivityImpl != null) {
			mActivityImpl.onPostResume();;
		} else {
			super.onPostResume();
		}

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

		if (mActivityImpl != null) {
			mActivityImpl.onPrepareDialog(id, dialog, args);;
		} else {
			super.onPrepareDialog(id, dialog, args);
		}

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		if (mActivityImpl != null) {
			mActivityImpl.onPrepareDialog(id, dialog);;
		} else {
			super.onPrepareDialog(id, dialog);
		}

	}

	@Override
	public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {

		if (mActivityImpl != null) {
			mActivityImpl.onPrepareNavigateUpTaskStack(builder);;
		} else {
			super.onPrepareNavigateUpTaskStack(builder);
		}

	}

	@Override
	public boolean onPreparePanel(int featureId, View v, Menu menu) {

		return (mActivityImpl != null) ? mActivityImpl.onPreparePanel(featureId, v, menu) : super
				.onPreparePanel(featureId, v, menu);

	}

	@Override
	public void onProvideAssistData(Bundle data) {

		if (mActivityImpl != null) {
			mActivityImpl.onProvideAssistData(data);;
		} else {
			super.onProvideAssistData(data);
		}

	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {

		// The object returned here is what getLastCustomNonConfigurationInstance hands back after
		// a configuration change recreates the activity, so the bridge owns that retained state
		// while it is present.
		return (mActivityImpl != null) ? mActivityImpl.onRetainCustomNonConfigurationInstance()
				: super.onRetainCustomNonConfigurationInstance();

	}

	@Override
	public boolean onSearchRequested() {

		return (mActivityImpl != null) ? mActivityImpl.onSearchRequested() : super
				.onSearchRequested();

	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {

		if (mActivityImpl != null) {
			mActivityImpl.onTitleChanged(title, color);;
		} else {
			super.onTitleChanged(title, color);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return (mActivityImpl != null) ? mActivityImpl.onTouchEvent(event) : super
				.onTouchEvent(event);

	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {

		return (mActivityImpl != null) ? mActivityImpl.onTrackballEvent(event) : super
				.onTrackballEvent(event);

	}

	@Override
	public void onTrimMemory(int level) {

		if (mActivityImpl != null) {
			mActivityImpl.onTrimMemory(level);;
		} else {
			super.onTrimMemory(level);
		}

	}

	@Override
	public void onUserInteraction() {

		if (mActivityImpl != null) {
			mActivityImpl.onUserInteraction();;
		} else {
			super.onUserInteraction();
		}

	}

	@Override
	protected void onUserLeaveHint() {

		if (mActivityImpl != null) {
			mActivityImpl.onUserLeaveHint();;
		} else {
			super.onUserLeaveHint();
		}

	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {

		if (mActivityImpl != null) {
			mActivityImpl.onWindowAttributesChanged(params);;
		} else {
			super.onWindowAttributesChanged(params);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (mActivityImpl != null) {
			mActivityImpl.onWindowFocusChanged(hasFocus);;
		} else {
			super.onWindowFocusChanged(hasFocus);
		}

	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {

		return (mActivityImpl != null) ? mActivityImpl.onWindowStartingActionMode(callback) : super
				.onWindowStartingActionMode(callback);

	}

	@Override
	public void openContextMenu(View view) {

		if (mActivityImpl != null) {
			mActivityImpl.openContextMenu(view);;
		} else {
			super.openContextMenu(view);
		}

	}

	@Override
	public void openOptionsMenu() {

		if (mActivityImpl != null) {
			mActivityImpl.openOptionsMenu();;
		} else {
			super.openOptionsMenu();
		}

	}

	@Override
	public void overridePendingTransition(int inId, int outId) {

		// Transition calls from any caller, including the host's own code, go to the bridge.
		// overridePendingTransitionSuper is the route that reaches the framework's transition
		// call.
		if (mActivityImpl != null) {
			mActivityImpl.overridePendingTransition(inId, outId);;
		} else {
			super.overridePendingTransition(inId, outId);
		}

	}

	@Override
	public Resources getResourcesSuper() {
		// Returns the host's own Resources, skipping the redirect in getResources. Calling
		// getResources from the bridge instead would come straight back to the bridge.
		return super.getResources();
	}

	@Override
	public Resources.Theme getThemeSuper() {
		return super.getTheme();
	}

	@Override
	public AssetManager getAssetsSuper() {
		return super.getAssets();
	}

	@Override
	public void onActivityResultSuper(int requestCode, int resultCode, Intent data) {
		// These Super methods call the superclass directly and never consult mActivityImpl, so
		// they behave the same before, during and after the bridge is set.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressedSuper() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChangedSuper(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateSuper(Bundle savedInstanceState) {
		// Android throws SuperNotCalledException when onCreate never reaches Activity.onCreate.
		// The host's onCreate skips the superclass when the bridge takes over, so the bridge's
		// onCreate has to call this for the activity to start.
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenuSuper(Menu menu) {
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public void onDestroySuper() {
		// The same framework check covers onDestroy, onPause, onResume, onStart, onStop and
		// onRestart. When the bridge handles them, this method and the matching Super methods are
		// how the required superclass call gets made.
		super.onDestroy();
	}

	@Override
	public boolean onKeyUpSuper(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLowMemorySuper() {
		super.onLowMemory();
	}

	@Override
	public void onNewIntentSuper(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelectedSuper(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPauseSuper() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenuSuper(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRestartSuper() {
		super.onRestart();
	}

	@Override
	public void onRestoreInstanceStateSuper(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResumeSuper() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceStateSuper(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStartSuper() {
		super.onStart();
	}

	@Override
	public void onStopSuper() {
		super.onStop();
	}

	@Override
	public void onActionModeFinishedSuper(ActionMode mode) {
		super.onActionModeFinished(mode);
	}

	@Override
	public void onActionModeStartedSuper(ActionMode mode) {
		super.onActionModeStarted(mode);
	}

	@Override
	public void onApplyThemeResourceSuper(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
	}

	@Override
	public void onAttachFragmentSuper(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	public void onAttachedToWindowSuper() {
		super.onAttachedToWindow();
	}

	@Override
	public void onChildTitleChangedSuper(Activity childActivity, CharSequence title) {
		super.onChildTitleChanged(childActivity, title);
	}

	@Override
	public void onContentChangedSuper() {
		// This class does not override onContentChanged, so the superclass version already runs
		// for content changes; this only gives the bridge a direct route to it.
		super.onContentChanged();
	}

	@Override
	public boolean onContextItemSelectedSuper(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onContextMenuClosedSuper(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	@Override
	public void onCreateContextMenuSuper(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public CharSequence onCreateDescriptionSuper() {
		return super.onCreateDescription();
	}

	@Override
	public Dialog onCreateDialogSuper(int id, Bundle args) {
		return super.onCreateDialog(id, args);
	}

	@Override
	public Dialog onCreateDialogSuper(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	public void onCreateNavigateUpTaskStackSuper(TaskStackBuilder builder) {
		super.onCreateNavigateUpTaskStack(builder);
	}

	@Override
	public boolean onCreatePanelMenuSuper(int featureId, Menu menu) {
		return super.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public View onCreatePanelViewSuper(int featureId) {
		return super.onCreatePanelView(featureId);
	}

	@Override
	public boolean onCreateThumbnailSuper(Bitmap outBitmap, Canvas canvas) {
		return super.onCreateThumbnail(outBitmap, canvas);
	}

	@Override
	public View onCreateViewSuper(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public View onCreateViewSuper(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public void onDetachedFromWindowSuper() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onGenericMotionEventSuper(MotionEvent event) {
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onKeyDownSuper(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPressSuper(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyMultipleSuper(int keyCode, int repeatCount, KeyEvent event) {
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyShortcutSuper(int keyCode, KeyEvent event) {
		return super.onKeyShortcut(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelectedSuper(int featureId, MenuItem item) {
		// onMenuItemSelected is not overridden in this class, so this invokes the superclass
		// version directly, the same as the framework would.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onMenuOpenedSuper(int featureId, Menu menu) {
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onNavigateUpSuper() {
		return super.onNavigateUp();
	}

	@Override
	public boolean onNavigateUpFromChildSuper(Activity child) {
		return super.onNavigateUpFromChild(child);
	}

	@Override
	public void onOptionsMenuClosedSuper(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onPanelClosedSuper(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public void onPostCreateSuper(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResumeSuper() {
		super.onPostResume();
	}

	@Override
	public void onPrepareDialogSuper(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	public void onPrepareDialogSuper(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onPrepareNavigateUpTaskStackSuper(TaskStackBuilder builder) {
		super.onPrepareNavigateUpTaskStack(builder);
	}

	@Override
	public boolean onPreparePanelSuper(int featureId, View v, Menu menu) {
		return super.onPreparePanel(featureId, v, menu);
	}

	@Override
	public void onProvideAssistDataSuper(Bundle data) {
		super.onProvideAssistData(data);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstanceSuper() {
		// Lets the bridge fall back to the superclass's retained object, for example when it has
		// nothing of its own to keep across a configuration change.
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public boolean onSearchRequestedSuper() {
		return super.onSearchRequested();
	}

	@Override
	public void onTitleChangedSuper(CharSequence title, int color) {
		super.onTitleChanged(title, color);
	}

	@Override
	public boolean onTouchEventSuper(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEventSuper(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	@Override
	public void onTrimMemorySuper(int level) {
		super.onTrimMemory(level);
	}

	@Override
	public void onUserInteractionSuper() {
		super.onUserInteraction();
	}

	@Override
	public void onUserLeaveHintSuper() {
		super.onUserLeaveHint();
	}

	@Override
	public void onWindowAttributesChangedSuper(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}

	@Override
	public void onWindowFocusChangedSuper(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public ActionMode onWindowStartingActionModeSuper(ActionMode.Callback callback) {
		return super.onWindowStartingActionMode(callback);
	}

	@Override
	public void openContextMenuSuper(View view) {
		super.openContextMenu(view);
	}

	@Override
	public void openOptionsMenuSuper() {
		super.openOptionsMenu();
	}

	@Override
	public void overridePendingTransitionSuper(int inId, int outId) {
		// Like the other Super routes, it calls the superclass method of the same name with the
		// same arguments, bypassing the forwarding override above.
		super.overridePendingTransition(inId, outId);
	}
}
