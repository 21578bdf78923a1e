/*
 * Drives the drawer's dialog pages from the main page that Personal.openMain reaches. Each test
 * taps a row or refreshes, then launches the dialog page that was started and presses its OK
 * button. It then checks files, TinyDB keys, the login state or the next started activity. The
 * server from server() answers the app's requests, and a test changes its store to choose the
 * answer; tearDown stops it so the next test starts afresh. Intents are read from Robolectric's
 * list of started activities, so a test clears that list before a tap whose result it waits for.
 */
package com.baidu.clouda.mobile.personal;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshScrollView;
import com.baidu.clouda.mobile.template.AccountBeginActivity;
import com.baidu.clouda.mobile.utils.FileUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.TinyDB;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawer's dialogs: clear cache, factory reset, check update / install; the expired-session dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Kept so a test can change the answers in server.store before the app makes the matching
     * request.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Reads a TextView of a launched dialog page as a plain String; a missing id or a view of
     * another type throws.
     */
    private static String text(Activity dialog, int id) {
        return String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    /**
     * Builds a condition for waitFor that holds once the next started activity targets cls. It
     * only peeks, so the intent stays in the list for a later getNextStartedActivity.
     */
    private static Callable<Boolean> started(final Class<?> cls) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = Shadows.shadowOf(app()).peekNextStartedActivity();
                // The null check lets the condition be polled before anything has started.
                return next != null && cls.getName().equals(next.getComponent().getClassName());
            }
        };
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        Activity main = Personal.openMain("20001");
        // Creates an empty file in the cache folder, so the clear has something it must delete.
        File cached = new File(FileUtils.getExternalCachePath(), "old.tmp");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        assertEquals("raw_dialog_clear_cache", Personal.page(Personal.drawer(main, R.id.clear_cache)));
        // next() gives the dialog page that the drawer tap started.
        final Activity dialog = next();
        assertEquals(app().getString(R.string.clear_cache_title_text), text(dialog, R.id.hintTitle));
        dialog.findViewById(R.id.buttonOk).performClick();
        // The clear runs after the OK click and ends with the dialog finishing, so the file and
        // the toast are only checked once that holds.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.isFinishing();
            }
        });
        assertFalse(cached.exists());
        assertEquals(app().getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetToFactoryGoesBackToSignIn() throws Exception {
        Activity main = Personal.openMain("20001");
        TinyDB tinyDB = InstanceUtils.getTinyDBInstance(app());
        // A per-user key with the "20001" prefix that the reset must wipe; it is read back with ""
        // as the default, so an absent key also passes.
        tinyDB.putString("20001QUICK_PASSWORD_MODE", "short");
        Intent reset = Personal.drawer(main, R.id.setting_init);
        assertEquals("raw_dialog_reset_to_original", Personal.page(reset));
        Activity dialog = launch(reset);
        // Cleared after the launch so started() can only see an activity that the OK click starts,
        // not the dialog's own intent.
        Shadows.shadowOf(app()).clearNextStartedActivities();
        dialog.findViewById(R.id.buttonOk).performClick();
        waitFor(started(AccountBeginActivity.class));
        assertFalse(LoginManager.getInstance().isLogin());
        assertEquals("", tinyDB.getString("20001QUICK_PASSWORD_MODE", ""));
    }

    @Test
    public void expiredSessionAnswerOpensTheDialogThatSignsOut() throws Exception {
        final Activity main = Personal.openMain("20001");
        // Lets the first load of the main page finish before the sessions are emptied, so only the
        // refresh meets the expired answer.
        idleFor(3000);
        server.store.put("sessions", new JSONArray());         // the server no longer knows the bduss
        Shadows.shadowOf(app()).clearNextStartedActivities();
        ((PullToRefreshScrollView) main.findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
        // The refresh's request meets the empty sessions list, and the app starts the
        // expired-session dialog page; the wait ends at that first started activity.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("raw_dialog_bduss_invalid", Personal.page(intent));
        Activity dialog = launch(intent);
        assertEquals(app().getString(R.string.bduss_invalid_title_text), text(dialog, R.id.hintTitle));
        // Cleared so the activity asserted after the click is the one that the OK button starts.
        Shadows.shadowOf(app()).clearNextStartedActivities();
        dialog.findViewById(R.id.buttonOk).performClick();
        idle();
        assertFalse(LoginManager.getInstance().isLogin());
        assertEquals(AccountBeginActivity.class.getName(),
                Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkUpdateShowsLatestVersionOrOffersTheDownloadedPackage() throws Exception {
        Activity main = Personal.openMain("20001");
        // With cur_version at 1.0, the check answers with the latest-version dialog page.
        server.store.getJSONObject("release").put("cur_version", "1.0");
        Personal.drawer(main, R.id.check_update);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        Intent latest = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("raw_dialog_lastest_version", Personal.page(latest));
        Activity dialog = launch(latest);
        assertEquals(app().getString(R.string.lastest_title_text), text(dialog, R.id.hintTitle));

        // A package downloaded and verified before: the install dialog instead of a new check.
        File apk = new File(FileUtils.getExternalDownloadPath(), "9.0.0-download-crm.apk");
        // The file must exist, as the stored path points at it; the three keys below give its
        // path, a ready tag and its version.
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        TinyDB tinyDB = InstanceUtils.getTinyDBInstance(app());
        tinyDB.putString("crm_update_path", apk.getPath());
        tinyDB.putBoolean("crm_update_tag", true);
        tinyDB.putString("crm_update_version", "9.0.0");
        // This time the tap itself starts the install dialog, so drawer's peek already holds it
        // without waiting.
        Intent install = Personal.drawer(main, R.id.check_update);
        assertEquals("raw_dialog_install_confirm", Personal.page(install));
        Shadows.shadowOf(app()).clearNextStartedActivities();
        Activity confirm = launch(install);
        assertTrue(text(confirm, R.id.hintContent).contains("9.0.0"));
        confirm.findViewById(R.id.buttonOk).performClick();
        idle();
        // The OK click starts an activity with the APK MIME type and clears the ready tag.
        Intent installer = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertFalse(tinyDB.getBoolean("crm_update_tag"));
    }
}
