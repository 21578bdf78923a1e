/*
 * Declares what a host activity exposes to the plugin implementation. That is the Activity itself,
 * a ...Super method for each callback GeneralActivityImpl forwards, the host's own Resources,
 * Theme and AssetManager, and its support FragmentManager. GeneralActivityImpl calls each ...Super
 * method from its override of the same-named callback. It uses the three resource getters as
 * fallbacks whenever it is not serving the plugin apk's resources. An implementation that passed a
 * ...Super call back to GeneralActivityImpl's matching method would make the two recurse without
 * end.
 */
package com.baidu.clouda.mobile.framework.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public interface GeneralActivitySuperBridge {

	/**
	 * Returned by PluginActivityBase.getActivity, so it is the context for launch Intents, layout
	 * inflation and content views.
	 */
	public Activity getActivity();
	
	/**
	 * Called first in GeneralActivityImpl.onCreate, before plugin resources are loaded.
	 */
	public void onCreateSuper(Bundle savedInstanceState);

	public void onDestroySuper();

	public void onRestartSuper();

	public void onStartSuper();

	public void onStopSuper();

	public void onResumeSuper();

	public void onPauseSuper();

	public void onNewIntentSuper(Intent intent);

	public void onRestoreInstanceStateSuper(Bundle savedInstanceState);
	
	public void onSaveInstanceStateSuper(Bundle outState);

	public void onActivityResultSuper(int requestCode, int resultCode, Intent data);


	public void onBackPressedSuper();

	public void onConfigurationChangedSuper(Configuration newConfig);

	public void onLowMemorySuper();

	public boolean onKeyUpSuper(int keyCode, KeyEvent event);


	public boolean onCreateOptionsMenuSuper(Menu menu);

	public boolean onPrepareOptionsMenuSuper(Menu menu);

	public boolean onOptionsItemSelectedSuper(MenuItem item);

	public void onActionModeFinishedSuper(ActionMode mode);

	public void onActionModeStartedSuper(ActionMode mode);

	public void onApplyThemeResourceSuper(Resources.Theme theme, int resid, boolean first);

	public void onAttachFragmentSuper(Fragment fragment);

	public void onAttachedToWindowSuper();

	public void onChildTitleChangedSuper(Activity childActivity, CharSequence title);

	public void onContentChangedSuper();

	public boolean onContextItemSelectedSuper(MenuItem item);

	public void onContextMenuClosedSuper(Menu menu);

	public void onCreateContextMenuSuper(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
	
	public CharSequence onCreateDescriptionSuper();

	public Dialog onCreateDialogSuper(int id, Bundle args);

	public Dialog onCreateDialogSuper(int id);
	
	public void onCreateNavigateUpTaskStackSuper(TaskStackBuilder builder);

	public boolean onCreatePanelMenuSuper(int featureId, Menu menu);

	public View onCreatePanelViewSuper(int featureId);

	public boolean onCreateThumbnailSuper(Bitmap outBitmap, Canvas canvas);

	public View onCreateViewSuper(String name, Context context, AttributeSet attrs);

	public View onCreateViewSuper(View parent, String name, Context context, AttributeSet attrs);

	public void onDetachedFromWindowSuper();

	public boolean onGenericMotionEventSuper(MotionEvent event);


	public boolean onKeyDownSuper(int keyCode, KeyEvent event);

	public boolean onKeyLongPressSuper(int keyCode, KeyEvent event);

	public boolean onKeyMultipleSuper(int keyCode, int repeatCount, KeyEvent event);

	public boolean onKeyShortcutSuper(int keyCode, KeyEvent event);

	public boolean onMenuItemSelectedSuper(int featureId, MenuItem item);

	public boolean onMenuOpenedSuper(int featureId, Menu menu);

	public boolean onNavigateUpSuper();

	public boolean onNavigateUpFromChildSuper(Activity child);

	public void onOptionsMenuClosedSuper(Menu menu);

	public void onPanelClosedSuper(int featureId, Menu menu);

	public void onPostCreateSuper(Bundle savedInstanceState);

	public void onPostResumeSuper();

	public void onPrepareDialogSuper(int id, Dialog dialog, Bundle args);

	public void onPrepareDialogSuper(int id, Dialog dialog);

	public void onPrepareNavigateUpTaskStackSuper(TaskStackBuilder builder);

	public boolean onPreparePanelSuper(int featureId, View v, Menu menu);

	public void onProvideAssistDataSuper(Bundle data);

	public Object onRetainCustomNonConfigurationInstanceSuper();

	public boolean onSearchRequestedSuper();

	public void onTitleChangedSuper(CharSequence title, int color);

	public boolean onTouchEventSuper(MotionEvent event);

	public boolean onTrackballEventSuper(MotionEvent event);

	public void onTrimMemorySuper(int level);

	public void onUserInteractionSuper();

	public void onUserLeaveHintSuper();

	public void onWindowAttributesChangedSuper(WindowManager.LayoutParams params);

	public void onWindowFocusChangedSuper(boolean hasFocus);

	public ActionMode onWindowStartingActionModeSuper(ActionMode.Callback callback);

	public void openContextMenuSuper(View view);

	public void openOptionsMenuSuper();

	public void overridePendingTransitionSuper(int enterAnim, int exitAnim);



	/**
	 * Serves as the fallback in GeneralActivityImpl.getResources and as the base from which
	 * onCreate builds the plugin apk's Resources.
	 */
	public Resources getResourcesSuper();

	/**
	 * Fallback for GeneralActivityImpl.getTheme when no plugin theme exists or interception is
	 * off.
	 */
	public Resources.Theme getThemeSuper() ;
	
	/**
	 * Fallback for GeneralActivityImpl.getAssets under the same conditions as getResourcesSuper.
	 */
	public AssetManager getAssetsSuper();
	
	/**
	 * Reached from PluginActivityBase through both getSupportFragmentManager and replaceFragment.
	 */
	public FragmentManager getSupportFragmentManager();
}
