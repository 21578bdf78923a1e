/*
 * Follows the settings drawer's feedback item into the feedback screen: a web FAQ tab, then a form
 * tab where text and a picked picture are posted to StandInServer, and the reloaded web tab
 * showing the message and its answer. setUp starts the server, clears the SDK's client id, opens
 * the main page and taps the feedback item, so every test starts on that screen. The views are
 * found by fixed ids, the image pick is answered through Robolectric's shadows, and WebViewPage
 * fetches the web tab's last URL again from the server to read its text.
 */
package com.baidu.clouda.mobile.sdks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.activity.TplGeneralActivity;
import com.baidu.ufosdk.UfoSDK;
import com.baidu.ufosdk.ui.FeedbackViewPagerActivity;
import com.baidu.ufosdk.util.UfoStrings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings drawer's feedback item: the feedback screen with its FAQ tab, the feedback form
 * with a picture, posted to the stand-in, and the answer on the reloaded page.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** View ids the feedback screen gives its views. */
    private static final int EDIT_ID = 133201929;
    /**
     * These ids take the values of the resource constants shown, which the screen's views carry.
     */
    private static final int SUBMIT_ID = R.dimen.disabled_alpha_material_light;
    private static final int TABS_ID = R.style.TextAppearance_AppCompat_Widget_ActionBar_Title;
    private static final int IMAGES_ID = R.dimen.abc_action_bar_progress_bar_size;

    /**
     * Opened fresh in setUp for each test.
     */
    private FeedbackViewPagerActivity feedback;

    @Before
    public void setUp() throws Exception {
        server();
        UfoSDK.clientid = ""; // a new process: the SDK has no client id yet
        // Opens the main page, taps its feedback item, and next() returns the feedback activity it
        // started.
        TplGeneralActivity main = SdksDriver.openMainPage();
        main.findViewById(R.id.feedback).performClick();
        feedback = next();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private WebViewPage page() {
        // Makes a new snapshot on every call, so url() reflects the latest page the web view
        // loaded.
        return new WebViewPage(feedback);
    }

    private static JSONArray threads() throws Exception {
        JSONObject store = StandInServer.get().store;
        // Empty until the first message has been posted.
        return store.has("ufo_threads") ? store.getJSONArray("ufo_threads") : new JSONArray();
    }

    private void openForm() {
        ((ViewGroup) feedback.findViewById(TABS_ID)).getChildAt(1).performClick();
        idle();
    }

    @Test
    public void feedbackWithPictureIsPostedAndAnswered() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The web tab loads asynchronously; a non-null last URL means its first page was
                // requested.
                return page().url() != null;
            }
        });
        ViewPager pager = SdksDriver.find(feedback.getWindow().getDecorView(), ViewPager.class);
        assertEquals(0, pager.getCurrentItem());
        // The first tab is the FAQ page, and its text contains the first question from the store's
        // FAQ items.
        assertTrue(page().url().contains("a=faq"));
        assertTrue(page().text().contains(StandInServer.get().store.getJSONObject("ufo_faq")
                .getJSONArray("items").getJSONObject(0).getString("q")));

        openForm();
        assertEquals(1, pager.getCurrentItem());
        LinearLayout images = (LinearLayout) feedback.findViewById(IMAGES_ID);
        ((ViewGroup) images.getChildAt(0)).getChildAt(0).performClick();
        // The pick is answered by registering a PNG under a content URI and returning that URI as
        // the result.
        Intent pick = Shadows.shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Shadows.shadowOf(feedback.getContentResolver()).registerInputStream(uri, png());
        Shadows.shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // A picked picture grows the image row from one child to two.
        assertEquals(2, images.getChildCount());

        ((EditText) feedback.findViewById(EDIT_ID)).setText("订单列表加载太慢了");
        feedback.findViewById(SUBMIT_ID).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Done when the server holds one thread and the form has been cleared.
                return threads().length() == 1
                        && ((EditText) feedback.findViewById(EDIT_ID)).getText().length() == 0;
            }
        });
        JSONObject message = threads().getJSONObject(0).getJSONArray("messages").getJSONObject(0);
        // The stored message records one image and channel 1.
        assertEquals(1, message.getInt("images"));
        assertEquals(1, message.getInt("channel"));
        // After sending, the pager is back on the web tab, whose reloaded page shows the message
        // and the answer.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(page().text().contains("订单列表加载太慢了"));
        assertTrue(page().text().contains(message.getString("answer")));
    }

    @Test
    public void emptyFormIsRefused() throws Exception {
        openForm();
        ((EditText) feedback.findViewById(EDIT_ID)).setText("   ");
        feedback.findViewById(SUBMIT_ID).performClick();
        idle();
        assertEquals(UfoStrings.contentTooShort, ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        // No request of any kind carries a=postmsg, so nothing was sent.
        for (StandInServer.Request r : StandInServer.get().requests) {
            assertFalse("postmsg".equals(r.get("a")));
        }
    }

    @Test
    public void sendWithoutServerEndsWithNetworkError() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the first page load means only the send fails once the server is
                // stopped.
                return page().url() != null;
            }
        });
        StandInServer.stop();
        openForm();
        ((EditText) feedback.findViewById(EDIT_ID)).setText("订单列表加载太慢了");
        feedback.findViewById(SUBMIT_ID).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UfoStrings.networkError.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Thread.sleep(500);
        // After the network error, no live thread may still be inside postMessage.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse("the send thread still runs", frame.getMethodName().equals("postMessage"));
            }
        }
        // A failed send keeps the typed text in the form.
        assertEquals("订单列表加载太慢了", ((EditText) feedback.findViewById(EDIT_ID)).getText().toString());
    }

    private static InputStream png() {
        // A 60×40 bitmap filled with one colour, compressed to PNG; the quality argument makes no
        // difference for PNG.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** What the feedback screen's web tab shows: the page it loaded, read from the stand-in. */
    static class WebViewPage {
        private final String url;

        WebViewPage(Activity activity) {
            android.webkit.WebView web = SdksDriver.find(activity.getWindow().getDecorView(), android.webkit.WebView.class);
            // Reads the last URL Robolectric recorded for the web view.
            url = Shadows.shadowOf(web).getLastLoadedUrl();
        }

        String url() {
            return url;
        }

        String text() throws Exception {
            // With the \A delimiter the whole body is one token; an empty body gives "". Each call
            // fetches the URL again, so it fails if the server has been stopped.
            Scanner s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        }
    }
}
