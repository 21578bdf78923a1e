/*
 * Declares the contract between a proxy host activity and the implementation object it hosts. The
 * method names and signatures mirror Activity callbacks and a few Activity actions, and the
 * implementation reaches back through the GeneralActivitySuperBridge handed to
 * setActivitySuperBridge. The string constants are intent extra keys. ActivityImplCreator reads
 * the implementation name and APK path to build the instance, and ActivityRecordList compares host
 * type, implementation name, launch mode and id to decide whether a launch reuses an existing
 * host.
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

public interface GeneralActivityBridge {
    /**
     * Values for EXTRA_ACTIVITY_HOST_TYPE; ActivityRecordList stores ACTIVITY_IN_UNKNOWN when the
     * extra is absent and compares the value when matching.
     */
    int ACTIVITY_IN_PLUGIN = 0;
    int ACTIVITY_IN_UNKNOWN = -1;

    /**
     * Values for EXTRA_LAUNCH_MODE. STANDARD always gets a new record, while SINGLE_TASK, which is
     * also the default, may be redirected to a live matching host.
     */
    int LAUNCH_MODE_STANDARD = 0;
    int LAUNCH_MODE_SINGLE_TASK = 1;

    // Activity host type
    String EXTRA_ACTIVITY_HOST_TYPE = "_act_type";
    // Implementation class for this proxied Activity
    String EXTRA_ACTIVITY_IMPLIMENTATION = "_act_impl";
    // Launch mode for this proxied Activity
    String EXTRA_LAUNCH_MODE = "_launch_mode";
    // plugin's name
    String EXTRA_PLUGIN_NAME = "_plugin_name";
    // plugin's version
    String EXTRA_PLUGIN_VERSION = "_plugin_version";
    // plugin's APK path
    String EXTRA_PLUGIN_APKPATH = "_plugin_apkpath";
    // Intent ID
    String EXTRA_INTENT_ID = "_id";

    void setActivitySuperBridge(GeneralActivitySuperBridge superBridge, String className);

    Activity getActivity();

    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    GeneralActivitySuperBridge getActivitySuperBridge();

    boolean onContextItemSelected(MenuItem item);

    void onContextMenuClosed(Menu menu);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    Resources getResources();

    AssetManager getAssets();

    Resources.Theme getTheme();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * A reused host receives its new launch intent through Activity.onNewIntent, which
     * ActivityRecordList invokes by reflection.
     */
    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    void onLowMemory();

    boolean onMenuItemSelected(int featureId, MenuItem item);

    boolean onMenuOpened(int i, Menu menu);

    /**
     * Matches the support-library FragmentActivity hook of the same name, as does
     * getSupportFragmentManager, which returns the support FragmentManager imported here.
     */
    Object onRetainCustomNonConfigurationInstance();

    void onTrimMemory(int leve);

    void onProvideAssistData(Bundle data);

    void onUserLeaveHint();

    void onPanelClosed(int featureId, Menu menu);

    boolean onCreateOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    void onOptionsMenuClosed(Menu menu);

    boolean onNavigateUp();

    boolean onNavigateUpFromChild(Activity child);

    void onCreateNavigateUpTaskStack(TaskStackBuilder builder);

    void onPrepareNavigateUpTaskStack(TaskStackBuilder builder);

    void onPostCreate(Bundle savedInstanceState);

    void onPostResume();

    void onUserInteraction();

    View onCreatePanelView(int featureId);

    boolean onCreatePanelMenu(int featureId, Menu menu);

    boolean onPreparePanel(int featureId, View view, Menu menu);

    boolean onPrepareOptionsMenu(Menu menu);

    FragmentManager getSupportFragmentManager();

    void onAttachFragment(Fragment fragment);

    void onActionModeStarted(ActionMode mode);

    void onActionModeFinished(ActionMode mode);

    boolean onSearchRequested();

    /**
     * Both onCreateView overloads have the signatures of the LayoutInflater factory hooks that
     * Activity implements; a null return lets normal inflation proceed.
     */
    View onCreateView(View parent, String name, Context context, AttributeSet attrs);

    View onCreateView(String name, Context context, AttributeSet attrs);

    /**
     * These dialog overloads follow Activity's id-based dialog callbacks, where the Bundle
     * variants also carry the arguments passed when the dialog was shown.
     */
    Dialog onCreateDialog(int id);

    Dialog onCreateDialog(int id, Bundle args);

    void onPrepareDialog(int id, Dialog dialog);

    void onPrepareDialog(int id, Dialog dialog, Bundle args);

    boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas);

    CharSequence onCreateDescription();

    /**
     * An Activity action rather than a callback: the two ints are the enter and exit animation
     * resources.
     */
    void overridePendingTransition(int arg0, int arg1);

    void onContentChanged();

    void onWindowAttributesChanged(WindowManager.LayoutParams params);

    void onWindowFocusChanged(boolean hasFocus) ;

    ActionMode onWindowStartingActionMode(ActionMode.Callback callback);

    void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) ;

    void onTitleChanged(CharSequence title, int color);

    /**
     * The touch, trackball, generic-motion and key methods return true when they consumed the
     * event, as their Activity counterparts do.
     */
    boolean onTouchEvent(MotionEvent event);

    boolean onTrackballEvent(MotionEvent event);

    /**
     * openContextMenu and openOptionsMenu are Activity actions that trigger the menu callbacks
     * declared above.
     */
    void openContextMenu(View view);

    void openOptionsMenu();

    boolean onGenericMotionEvent(MotionEvent event);
    void onAttachedToWindow();

    /**
     * Activity's default response to Back finishes the activity.
     */
    void onBackPressed();

    void onChildTitleChanged(Activity childActivity,
                             CharSequence title);

    void onDetachedFromWindow();

    /**
     * The key methods take the key code and the KeyEvent; onKeyMultiple also receives the repeat
     * count of the batched event.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyLongPress(int keyCode, KeyEvent event);

    boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

    boolean onKeyShortcut(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

}
