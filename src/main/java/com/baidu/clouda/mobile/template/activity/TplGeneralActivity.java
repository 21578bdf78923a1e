/*
 * Runs the main screen built from its configuration, with a settings drawer on the end side, style
 * switching and a delayed background action service. buildSelfContent reads the checkBackKey and
 * serviceHost flags, inflates the configured layout, and turns each child prop into a fixed widget
 * or, failing that, a fragment. It also wires the drawer so the content shrinks and slides aside
 * as the drawer opens. onCreate checks the stored update info and may show an install dialog,
 * which also narrows the action ids the service is later started with. It posts that service start
 * five seconds ahead when the service is enabled and the network is connected. onDestroy cancels
 * the pending start and stops the service.
 */
package com.baidu.clouda.mobile.template.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.CptActionBar;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwActivity;
import com.baidu.clouda.mobile.framework.FrwFixedWidget;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwProp.FrwActionType;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.navigation.DrawerSettingFragment;
import com.baidu.clouda.mobile.navigation.NavigationDrawerCallback;
import com.baidu.clouda.mobile.template.CrmActionService;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplBaseActivity;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.RawJsonLoader;
import com.baidu.clouda.mobile.utils.ResHelper;
import com.baidu.clouda.mobile.utils.StatUtils;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;

public class TplGeneralActivity extends TplBaseActivity implements NavigationDrawerCallback {

    private static final String TAG = TplGeneralActivity.class.getSimpleName();
    @ViewInject(R.id.mainUi)
    private ViewGroup mainLayout;
    /**
     * When true, the back key closes the screen only if ActivityUtils.canExitOnBackKey agrees.
     */
    private boolean checkBackKey = false;
    /**
     * Set from the serviceHost prop. It gates both the delayed service start in onCreate and the
     * shutdown in onDestroy.
     */
    private boolean serviceEnabled = false;

    /**
     * Used instead of FULL_ACTION_IDS when an install dialog is shown at start-up.
     */
    private static final int[] SHORT_ACTION_IDS = new int[] { 2 };
    private static final int[] FULL_ACTION_IDS = new int[] { 1, 2 };

    /**
     * 5 * 1000 = 5000 ms between scheduling the action service and starting it.
     */
    private static final long DELAY_MILLIS = 5 * 1000;
    private static final long HALF_DAY_MILLIS = 12 * 60 * 60 * 1000;

    @ViewInject(R.id.drawerLayout)
    DrawerLayout drawerLayout;

    /**
     * startActionTask reads this only when it runs, so any change made in onCreate before the
     * delay ends is the value passed to the service.
     */
    private int[] actionIds = FULL_ACTION_IDS;

    static {
        // Registers the action bar class under its tag once per class load, so fixed-widget
        // creation can find it by that tag.
        FrwActivity.registerFixedBar(CptActionBar.getTag(), CptActionBar.class);
    }

    private void rescheduleTask(Runnable task) {
        // Removing the task first keeps at most one pending copy. Repeated calls restart the
        // five-second wait instead of queuing extra starts.
        cancelTask(task);
        handler.postDelayed(task, DELAY_MILLIS);
    }

    private void cancelTask(Runnable task) {
        handler.removeCallbacks(task);
    }

    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity.
     */
    private Handler handler = new Handler();

    private Runnable startActionTask = new Runnable() {

        @Override
        public void run() {
            CrmActionService.startSimpleAction(TplGeneralActivity.this, actionIds);
        }

    };

    @Override
    protected int defaultUiId() {
        return R.raw.raw_pager_normal;
    }

    @Override
    public void buildSelfContent() {
        // Both flags default to false when the prop does not set them.
        checkBackKey = mFrwProp.getBoolean(FrwProp.FrwPropType.checkBackKey, false);
        serviceEnabled = mFrwProp.getBoolean(FrwProp.FrwPropType.serviceHost, false);
        int layoutId = ResHelper.getLayoutIdByName(this, mFrwProp.getString(FrwProp.FrwPropType.layoutId));
        if (layoutId > 0) {
            setContentView(layoutId);
        }

        ViewUtils.inject(this);

        // load fragments
        FrwProp[] children = mFrwProp.getChildren();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                FrwProp prop = children[i];

                // A child that yields a fixed widget is not also loaded as a fragment. Only
                // children for which this returns null take the fragment path below.
                FrwFixedWidget v = FrwUtils.createFrwFixedWidget(this, prop);

                if (v == null) {
                    int resId;
                    // A failure for one child is logged and the loop moves on to the next child.
                    try {
                        resId = ResHelper.getIdByName(this, prop.getString(FrwProp.FrwPropType.id));
                        Fragment fragment = FrwUtils.createFrwFragment(getFrwContext(), prop);
                        if (fragment != null) {
                            FrwUtils.replaceFragment(this, resId, fragment, prop.getTag());
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "e=" + e);
                    }
                }
            }
        }

        // setup drawer
        DrawerSettingFragment drawerSettingFragment = (DrawerSettingFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_drawer);

        // The layout must declare the drawer fragment under fragment_drawer. It gets the same frw
        // context that the child fragments use.
        drawerSettingFragment.setFrwContext(getFrwContext());

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        // Alpha 0 makes the scrim fully transparent, so only the scaling and sliding of the
        // content show the drawer's state.
        drawerLayout.setScrimColor(0x00ffffff);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                View mContent = drawerLayout.getChildAt(0);
                View mMenu = drawerView;
                // slideOffset runs from 0 when closed to 1 when open. At 0.5, scale is 0.5,
                // rightScale is 0.9 and the content moves left by half the menu width. Fully open,
                // it reaches 0.8.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth() * slideOffset);
                // The pivot sits at the right edge and vertical middle, so the content shrinks
                // toward the side the drawer comes from.
                ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                mContent.invalidate();
                ViewHelper.setScaleX(mContent, rightScale);
                ViewHelper.setScaleY(mContent, rightScale);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                //统计侧边栏开关量
                String module = ZhiDaHelper.getZhiDaId(
                        ZhiDaHelper.getCurrentZhiDaEntity(TplGeneralActivity.this.getApplicationContext()));
                // Records each drawer opening against the id of the current module.
                StatUtils.insertDataModuleInfo(getApplicationContext(), module, 9);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Keeps the end drawer unlocked after it closes, so it can be swiped open again.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

    }

    @Override
    public void applySelfStyle() {
        super.applySelfStyle();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }

    @Override
    public FrwProp onAction(FrwProp action) {
        // Stays null unless this class handles the action, which decides whether the superclass is
        // asked.
        FrwProp result = null;
        if (action != null) {
            FrwActionType type = FrwUtils.convertStringToEnum(FrwActionType.class, action.getTag());
            if (type != null) {
                switch (type) {
                case change_style: {
                    // style_id names a raw JSON resource. An unknown name gives an id of 0 or less
                    // and leaves result null.
                    int id = ResHelper.getRawIdByName(this, action.getString(FrwActionType.style_id));
                    if (id > 0) {
                        applyStyle(RawJsonLoader.load(this, id, FrwProp.class));
                        result = new FrwProp.Builder().setTag(FrwActionType.result_ok).build();
                    }
                }
                    break;
                default:
                    break;
                }
            }
        }

        if (result == null) {
            // Unknown action types, a tag that maps to no enum value, a null action and a style
            // that fails to resolve all fall through to the superclass handler.
            result = super.onAction(action);
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TinyDB tinyDB = InstanceUtils.getTinyDBInstance(this);
        boolean updateTag = tinyDB.getBoolean("crm_update_tag");
        String path = tinyDB.getString("crm_update_path");
        String version = tinyDB.getString("crm_update_version");

        LogUtils.d1("canUpdate=" + updateTag + ",installPath=" + path + ",updateVersion=" + version);

        // See isUpdateReady for the exact conditions. The dialog re-reads the path and version
        // from storage.
        boolean canInstall = isUpdateReady(updateTag, path, version);

        if (canInstall) {
            ActivityUtils.showInstallDialog(this, tinyDB.getString("crm_update_path"),
                    tinyDB.getString("crm_update_version"));
            // When an update is pending, the service later starts with only the short id set.
            actionIds = SHORT_ACTION_IDS;
        }

        // serviceEnabled holds whatever buildSelfContent stored before this point, and false
        // otherwise.
        if (serviceEnabled && CrmApplication.isNetworkConnected()) {
            rescheduleTask(startActionTask);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        LogUtils.d1("DisplayMetrics: xdpi=" + dm.xdpi + "; ydpi=" + dm.ydpi + ", density=" + dm.density
                + ", densityDPI=" + dm.densityDpi + ", screenWidth=" + dm.widthPixels + ", screenHeight=" + dm.heightPixels);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending task first keeps a delayed start from running after the service
        // has been stopped.
        if (serviceEnabled) {
            cancelTask(startActionTask);
            CrmActionService.stopService(this);
        }
    }

    /**
     * Runs the same check as onCreate without changing actionIds. Returns true only when the
     * install dialog was shown.
     */
    private boolean showUpdateDialogIfNeeded() {
        boolean success = true;
        TinyDB tinyDB = InstanceUtils.getTinyDBInstance(this);
        boolean canUpdate = tinyDB.getBoolean("crm_update_tag");
        String installPath = tinyDB.getString("crm_update_path");
        String updateVersion = tinyDB.getString("crm_update_version");

        LogUtils.d1("canUpdate=" + canUpdate + ",installPath=" + installPath + ",updateVersion=" + updateVersion);

        // 有更新包,准备安装
        if (isUpdateReady(canUpdate, installPath, updateVersion)) {
            ActivityUtils.showInstallDialog(this, tinyDB.getString("crm_update_path"),
                    tinyDB.getString("crm_update_version"));
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Ready requires the flag to be set, a non-empty version, and either no path or a path that
     * exists on disk. For example, canUpdate true with a version but a path to a deleted file
     * gives false.
     */
    private static boolean isUpdateReady(boolean canUpdate, String installPath, String updateVersion) {
        return (TextUtils.isEmpty(installPath) || new File(installPath).exists()) && canUpdate
                && !TextUtils.isEmpty(updateVersion);
    }

    @Override
    public void onBackPressed() {
        // An open end drawer takes the back press first and is closed without consulting the
        // children.
        if (!(drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END))) {
            if (!FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.onBackPressed,
                    new Class[] { FrwProp.class }, new Object[] { null })) {
                // Without checkBackKey, an unhandled back press always closes the screen.
                if (!checkBackKey || ActivityUtils.canExitOnBackKey(this)) {
                    super.onBackPressed();
                }
            }
        } else {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Opens the end drawer and leaves it unlocked, so it can also be swiped closed.
     */
    public void openSettingMenu() {

        drawerLayout.openDrawer(Gravity.END);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
    }

    /**
     * Installs a drawer listener with the same slide, open and close behaviour as the one set in
     * buildSelfContent, replacing whichever listener was set before.
     */
    private void handleScreenOn() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                View mContent = drawerLayout.getChildAt(0);
                View mMenu = drawerView;
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth() * slideOffset);
                ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                mContent.invalidate();
                ViewHelper.setScaleX(mContent, rightScale);
                ViewHelper.setScaleY(mContent, rightScale);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                String module = ZhiDaHelper.getZhiDaId(
                        ZhiDaHelper.getCurrentZhiDaEntity(TplGeneralActivity.this.getApplicationContext()));
                StatUtils.insertDataModuleInfo(getApplicationContext(), module, 9);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

    }
}
