/*
 * Brings the app to its main page and runs the pages opened from it. clearTables empties the
 * tables the workbench keeps, and MainPageTest calls it in setUp before any open. open sets the
 * extra_frist_login flag, signs in with the lock off, launches the splash and takes the page it
 * starts. nextController and close run a started page through its whole lifecycle, so that
 * whatever it does on leaving reaches the main page.
 */
package com.baidu.clouda.mobile.workbench;

import android.app.Activity;
import android.content.Intent;

import com.baidu.clouda.mobile.bundle.workbench.focusdata.PluginEntity;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.StatisticsEntity;
import com.baidu.clouda.mobile.entity.QuickMsgEntity;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.StartActivity;
import com.baidu.clouda.mobile.utils.InstanceUtils;

import com.lidroid.xutils.DbUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static com.baidu.clouda.mobile.AppDriver.*;

/** Reaches the main page the way a returning user without the lock does: splash, shop loading. */
final class MainPage {

    /** The app's database lives on (emulated) external storage, which outlasts a test: start clean. */
    static void clearTables() throws Exception {
        DbUtils db = InstanceUtils.getDbUtilsInstance(app());
        // Only these three entity tables are cleared; any other table keeps its rows between
        // tests.
        db.deleteAll(StatisticsEntity.class);
        db.deleteAll(PluginEntity.class);
        db.deleteAll(QuickMsgEntity.class);
    }

    static Activity open(String uid) throws Exception {
        InstanceUtils.getTinyDBInstance(app()).putBoolean("extra_frist_login", true);
        signIn(uid, "u" + uid, "用户" + uid);
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(false);
        launch(StartActivity.class);
        // The wait ends once the splash has queued an intent; peek leaves it in place for next to
        // launch.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        // Lets 2100 ms of looper time pass after the intent appears, before the queued page is
        // launched.
        idleFor(2100);
        return next();
    }

    /** The next activity the app started, launched; its controller, so a test can close it. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> nextController() throws Exception {
        Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
        // The class is loaded from the intent's component name. The cast is unchecked, so a class
        // that is not an Activity fails only when it is built.
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** Leaves the page as the back key would, down to onDestroy. */
    static void close(ActivityController<Activity> controller) {
        // finish comes before the lifecycle steps, so the activity is already finishing when
        // onPause and onDestroy run, as it is after back.
        controller.get().finish();
        controller.pause().stop().destroy();
        idle();
    }
}
