/*
 * Exercises the crash and feedback SDK only through its public calls, with StandInServer answering
 * its switch, count, record and feedback requests. The init tests count uses with onResume and
 * onPause, crash a thread, then call init again, since a crash record is uploaded on a later init.
 * The feedback tests launch FeedActivity directly and watch its toasts, its finishing state and
 * what the server stored. The default uncaught exception handler is saved in setUp and restored in
 * tearDown, so crash handling left by one test does not reach the next.
 */
package com.baidu.clouda.mobile.sdks;

import android.content.Intent;
import android.widget.EditText;

import com.baidu.batsdk.BatSDK;
import com.baidu.batsdk.FeedActivity;
import com.baidu.batsdk.FeedBackStyle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The crash/feedback SDK through its public calls, as an app would use it: init (switch check,
 * use count report, crash record upload), and its feedback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BatSdkTest {

    /**
     * The app key the SDK is initialised with; one test uses another key to get a refusal.
     */
    private static final String KEY = "crm-batsdk-key";

    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUp() throws Exception {
        server();
        // Saved so tearDown can put back whatever default handler the SDK calls leave installed.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        StandInServer.stop();
    }

    private static JSONArray stored(String key) throws Exception {
        JSONObject store = StandInServer.get().store;
        // A key the server has not written yet reads as an empty array, so length checks give 0
        // instead of throwing.
        return store.has(key) ? store.getJSONArray(key) : new JSONArray();
    }

    private static boolean requested(String path) {
        // Non-null once the path has been requested at least once during the test.
        return StandInServer.get().lastRequest(path) != null;
    }

    private static void crash(final String message) throws Exception {
        // The exception is thrown on a new thread and escapes to the default uncaught handler.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException(message);
            }
        });
        t.start();
        // join returns only after the thread has ended, so the uncaught handler has already run
        // before the test continues.
        t.join();
    }

    @Test
    public void initReportsUsesChecksSwitchAndUploadsCrashes() throws Exception {
        // A resume and pause pair before init counts as one use.
        BatSDK.onResume(app());
        BatSDK.onPause(app());
        assertEquals(1, BatSDK.getUsedCount(app()));
        BatSDK.init(app(), KEY);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waits for both the switch check and the posted use count, which init sends
                // asynchronously.
                return requested("/switch") && StandInServer.get().store.has("batsdk_counts");
            }
        });
        // The server stores the posted count under the app key.
        assertEquals(1, StandInServer.get().store.getJSONObject("batsdk_counts").getInt(KEY));

        crash("订单为空");
        BatSDK.init(app(), KEY); // the next start uploads the record
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stored("batsdk_records").length() == 1;
            }
        });
        JSONObject record = stored("batsdk_records").getJSONObject(0);
        assertEquals(IllegalStateException.class.getName(), record.getString("exception"));
        assertEquals("订单为空", record.getString("message"));
        // The upload carries the exception class, its message and a crash count of one.
        assertEquals(1, record.getInt("crashCount"));
    }

    @Test
    public void serverSwitchOffKeepsCrashesOut() throws Exception {
        // Turns the first registered app's switch off in the store before init asks for it.
        stored("batsdk_apps").getJSONObject(0).put("switch", "0");
        BatSDK.init(app(), KEY);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requested("/switch");
            }
        });
        // No request is expected here, so there is nothing to wait on; the sleeps give the
        // asynchronous SDK work time to run before /record is checked as never requested.
        Thread.sleep(300);
        crash("订单为空");
        BatSDK.init(app(), KEY);
        Thread.sleep(1000);
        assertFalse(requested("/record"));
    }

    private FeedActivity feedScreen() throws Exception {
        Intent intent = new Intent(app(), FeedActivity.class);
        // The screen takes its style and user id from these extras; the uid comes back in the
        // stored feedback.
        intent.putExtra("feed_key", new FeedBackStyle());
        intent.putExtra("feed_uid", "20001");
        return launch(intent);
    }

    private static void send(FeedActivity screen, String text) {
        ((EditText) screen.findViewById(0x11111112)).setText(text);
        screen.findViewById(0x11111113).performClick();
        idle();
    }

    @Test
    public void feedbackScreenPostsTheText() throws Exception {
        BatSDK.init(app(), KEY);
        final FeedActivity screen = feedScreen();
        send(screen, "希望能导出报表");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A successful send finishes the screen, so waiting for that marks the post as
                // done.
                return screen.isFinishing();
            }
        });
        JSONObject feedback = stored("batsdk_feedback").getJSONObject(0);
        assertEquals("希望能导出报表", feedback.getString("feedback"));
        assertEquals("20001", feedback.getString("uid"));
        // The success toast is the default text of a fresh FeedBackStyle.
        assertEquals(new FeedBackStyle().getSendSuccess(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackScreenRefusesEmptyText() throws Exception {
        BatSDK.init(app(), KEY);
        FeedActivity screen = feedScreen();
        send(screen, "");
        // Empty text is refused on the screen itself with a toast, and the screen stays open.
        assertEquals("说点什么吧!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        Thread.sleep(300);
        // After 300 ms still no feedback request, so the refusal happened before any network call.
        assertFalse(requested("/feedback"));
    }

    @Test
    public void feedbackRefusedByServerEndsTheWait() throws Exception {
        // A key the server does not know gets the feedback refused; the screen shows the style's
        // failure toast and stays open.
        BatSDK.init(app(), "unregistered-key");
        final FeedActivity screen = feedScreen();
        send(screen, "希望能导出报表");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new FeedBackStyle().getSendFail().equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(screen.isFinishing());
        // The request did reach the server, so the failure came from its answer.
        assertTrue(requested("/feedback"));
    }
}
