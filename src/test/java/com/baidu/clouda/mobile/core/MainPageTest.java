/*
 * Drives the main pager host as a signed-in user against the local server. It covers the drawer's
 * user name, the update check in both outcomes, logout, the background action service and network
 * changes. setUp launches the same intent the app builds for the main page, and tests tap drawer
 * items by id or dialog buttons by text through clickText. The server's store is edited before an
 * action to choose its outcome. Results are read from started intents, toasts, dialogs and saved
 * preferences.
 */
package com.baidu.clouda.mobile.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.template.AccountBeginActivity;
import com.baidu.clouda.mobile.template.CrmActionService;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.SysPropUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main page host and its settings drawer: the user shown, the update check (latest, and a
 * newer package whose signature check fails), logout; the background service's actions; the
 * network state reaching the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    /**
     * Launched anew in setUp for every test.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server();
        signIn("10001", "huajian", "花间掌柜");
        // Built by ActivityUtils exactly as the app builds the main page intent, so the real page
        // type and template are used.
        main = launch(ActivityUtils.buildIntent(app(), new Intent(), ActivityUtils.FrwBusType.raw_pager_normal,
                null, ActivityUtils.FrwBusType.tplGeneralActivity));
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Clicks the view of the tree whose text is the given one. */
    static boolean clickText(View view, String text) {
        // Returns false when the text is missing or the view has no click listener. That lets a
        // waitFor condition retry until the dialog is ready.
        View found = findText(view, text);
        return found != null && found.performClick();
    }

    private void clickDrawerItem(int id) throws Exception {
        // Idles a second of scheduler time first, so work posted while the page opened has run.
        idleFor(1000);
        main.findViewById(id).performClick();
        idle();
    }

    @Test
    public void drawerShowsTheSignedInUser() throws Exception {
        assertEquals("huajian", ((TextView) main.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void checkUpdateWhenLatestOpensTheLatestVersionDialog() throws Exception {
        // With the released version set to 1.0, the check ends by opening the latest-version page.
        StandInServer.get().store.getJSONObject("release").put("cur_version", "1.0");
        clickDrawerItem(R.id.check_update);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks, so the intent is left for the read below.
                return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        Intent dialog = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("raw_dialog_lastest_version", dialog.getStringExtra("intent_theme_json"));
    }

    @Test
    public void newerVersionDownloadsAndRefusesAnUnsignedPackage() throws Exception {
        // The store's release is left as seeded, so the check offers a newer package.
        clickDrawerItem(R.id.check_update);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The condition taps the confirm text itself, so it returns true only after a
                // visible dialog had that button and the click reached a listener.
                return d != null && d.isShowing() && clickText(d.getWindow().getDecorView(),
                        main.getString(R.string.update_confirm));
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the toast saying the downloaded package failed its check.
                return main.getString(R.string.download_apk_code_invalid).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The new-version flag stays set even though the package was refused.
        assertTrue(SysPropUtils.getHasNewVersion(main));
        // The last request the server saw is the package download.
        assertEquals("/crm/android/crm.apk", StandInServer.get().requests.get(StandInServer.get().requests.size() - 1).path);
    }

    @Test
    public void logoutGoesBackToSignIn() throws Exception {
        clickDrawerItem(R.id.logout);
        // Logout asks for confirmation first, and the OK text answers it.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.button_ok));
        idle();
        assertFalse(LoginManager.getInstance().isLogin());
        // After logout the next started activity is the sign-in start page.
        assertEquals(AccountBeginActivity.class.getName(),
                Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceRefreshesTheCurrentShopAndChecksTheVersion() throws Exception {
        // Saves a current shop 1003 under an old name, so a refresh is visible as a name change.
        com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper.saveAccountData(app(),
                com.baidu.clouda.mobile.entity.AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA,
                new org.json.JSONObject().put("app_id", "1003").put("name", "旧名字").toString());
        // Renames the store's third shop; the assertion below shows it is the one the service
        // refreshes.
        StandInServer.get().store.getJSONArray("shops").getJSONObject(2).put("name", "青柠水果铺(新)");
        Intent intent = new Intent(app(), CrmActionService.class).putExtra("extra_actions", new int[]{1, 2});
        // handleIntent runs the service's intent handling at once on the test thread.
        Robolectric.buildIntentService(CrmActionService.class, intent).handleIntent();
        // Runs the work the service posted before the results are read.
        idle();
        assertEquals("青柠水果铺(新)",
                com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper.getCurrentZhiDaEntity(app()).name);
        assertTrue(SysPropUtils.getHasNewVersion(main));
    }

    @Test
    public void networkLossAndReturnReachTheSubscribers() throws Exception {
        // The sign-in start page shows the netError view, which reflects the connection state.
        Activity begin = launch(AccountBeginActivity.class);
        View netError = begin.findViewById(R.id.netError);
        setConnected(false);
        // Connection state is read statically from CrmApplication, which the broadcast updates.
        assertFalse(CrmApplication.isNetworkConnected());
        assertEquals(View.VISIBLE, netError.getVisibility());
        setConnected(true);
        assertTrue(CrmApplication.isNetworkConnected());
        assertEquals(View.GONE, netError.getVisibility());
    }

    private static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network models no connection; otherwise a connected Wi-Fi network info is
        // set.
        Shadows.shadowOf(manager).setActiveNetworkInfo(connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
        // The shadow change alone notifies no one, so the connectivity broadcast is sent and then
        // delivered by idle().
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }
}
