/*
 * Tests quick replies, coupons, pictures and voice messages in a conversation opened with
 * ChatConversationTest's helpers. Each test drives the input bar's buttons and the "more" grid and
 * feeds results back through Robolectric's activity shadows. ImApi then shows what the shop sent
 * and which files were stored. Native graphics mode makes the Bitmap encoding and decoding real,
 * and setUp marks external storage as mounted so the app can write media files.
 */
package com.baidu.clouda.mobile.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.android.imbclient.ui.fragment.ChatDetailFragment;
import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.android.imsdk.chatmessage.messages.AudioMsg;
import com.baidu.clouda.mobile.crm.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.ImApi;
import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.chat.ChatConversationTest.*;
import static com.baidu.clouda.mobile.chat.ChatTestSupport.*;
import static org.junit.Assert.*;

/** The conversation's quick replies, pictures and voice messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaTest {
    /**
     * A separate customer id from the one ChatConversationTest uses.
     */
    private static final long CUSTOMER = 70002;

    @Before
    public void setUp() throws Exception {
        server();
        merchant();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * A condition for waitFor: exactly count messages from the shop have been recorded.
     */
    private static Callable<Boolean> shopSent(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ImApi.messagesFromShop(APP).length() == count;
            }
        };
    }

    private static JSONObject lastSent() throws Exception {
        JSONArray sent = ImApi.messagesFromShop(APP);
        // With nothing sent, index -1 makes getJSONObject throw a JSONException.
        return sent.getJSONObject(sent.length() - 1);
    }

    @Test
    public void quickReplyPickedFromTheListIsSent() throws Exception {
        ImApi.customerSends(APP, CUSTOMER, "你好");
        Activity chat = openConversation(CUSTOMER);
        pauseBeforeClick();
        chat.findViewById(R.id.bd_im_chat_quickmsg_right_btn).performClick();
        idleFor(500);
        final Activity picker = next();
        final ListView replies = (ListView) picker.findViewById(R.id.bd_im_chat_quickmsg_more_listview);
        // The picker lists exactly three replies. Row 0 is picked and its result is handed back to
        // the chat page, which sends it.
        assertEquals(3, replies.getAdapter().getCount());
        replies.performItemClick(replies.getAdapter().getView(0, null, replies), 0, 0);
        deliverResult(chat, picker);

        waitFor(shopSent(1));
        assertTrue(lastSent().getString("content").contains("感谢您的光临，欢迎再来！"));
    }

    @Test
    public void chosenCouponIsSentAsAShortLink() throws Exception {
        ImApi.customerSends(APP, CUSTOMER, "有优惠吗");
        Activity chat = openConversation(CUSTOMER);
        pauseBeforeClick();
        chat.findViewById(R.id.bd_im_chat_input_right_btn).performClick();
        idle();
        GridView more = (GridView) chat.findViewById(R.id.bd_im_chat_showmore_gridview);
        // Grid item 2 opens the coupon list for a result. The test checks the theme extra and then
        // returns result code 102 with the coupon link in extra_data.
        more.performItemClick(more.getAdapter().getView(2, null, more), 2, 2);
        idle();
        ShadowActivity.IntentForResult coupons = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals("raw_slidr_im_coupon_list", coupons.intent.getStringExtra("intent_theme_json"));
        String coupon = "http://shop-api.example/site/2001/coupon?id=7";
        Shadows.shadowOf(chat).receiveResult(coupons.intent, 102, new Intent().putExtra("extra_data", coupon));

        waitFor(shopSent(1));
        String link = new JSONObject(lastSent().getString("content")).getString("text");
        // The text sent is a short link. The store maps the part after the short-link prefix back
        // to the original coupon link.
        assertTrue(link.startsWith("http://www.dwz.cn/"));
        assertEquals(coupon, StandInServer.get().store.getJSONObject("coupon_links")
                .getString(link.substring("http://www.dwz.cn/".length())));
    }

    @Test
    public void pickedPictureIsCompressedUploadedAndSent() throws Exception {
        ImApi.customerSends(APP, CUSTOMER, "看看花");
        Activity chat = openConversation(CUSTOMER);
        File picture = new File(app().getCacheDir(), "flower.png");
        // A 2000 by 1000 red PNG in the cache directory stands for the picked picture.
        Bitmap bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        pauseBeforeClick();
        chat.findViewById(R.id.bd_im_chat_input_right_btn).performClick();
        idle();
        GridView more = (GridView) chat.findViewById(R.id.bd_im_chat_showmore_gridview);
        // Grid item 1 starts an ACTION_PICK request. The result returns the file's Uri with
        // RESULT_OK.
        more.performItemClick(more.getAdapter().getView(1, null, more), 1, 1);
        idle();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        pauseBeforeClick();
        Shadows.shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        waitFor(shopSent(1));
        JSONObject sent = lastSent();
        assertEquals(1, sent.getInt("type"));
        String url = new JSONObject(sent.getString("content")).getString("url");
        byte[] stored = ImApi.fileAt(url);
        assertNotNull(stored);
        Bitmap uploaded = android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The stored upload is 1280 pixels wide, down from 2000.
        assertEquals(1280, uploaded.getWidth());
        // FF D8 is the JPEG start-of-image marker, so the picture was re-encoded from PNG to JPEG
        // before upload.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        waitFor(messageCount(chat, 2));
        assertEquals(1, message(chat, 1).getMsgType());
    }

    @Test
    public void recordedVoiceIsUploadedAndSent() throws Exception {
        ImApi.customerSends(APP, CUSTOMER, "你好");
        Activity chat = openConversation(CUSTOMER);
        byte[] voice = recordVoice(chat);

        waitFor(shopSent(1));
        JSONObject sent = lastSent();
        assertEquals(2, sent.getInt("type"));
        JSONObject content = new JSONObject(sent.getString("content"));
        // A 1.5 s hold is reported as a duration of 1, and the uploaded file matches the written
        // bytes exactly.
        assertEquals(1, content.getInt("duration"));
        assertTrue(Arrays.equals(voice, ImApi.fileAt(content.getString("url"))));
    }

    /** Holds the talk button for 1.5 s over a file written as the recording; returns its bytes. */
    private static byte[] recordVoice(Activity chat) throws Exception {
        pauseBeforeClick();
        // The left input button switches the bar to voice input. The talk view must then be
        // visible.
        chat.findViewById(R.id.bd_im_chat_input_left_btn).performClick();
        idle();
        View talk = chat.findViewById(R.id.bd_im_chat_input_audio);
        assertEquals(View.VISIBLE, talk.getVisibility());

        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the press turns long and starts the recording
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        byte[] voice = "#!AMR\n voice".getBytes("UTF-8");
        // These bytes are written to the path the app records into, so they become the uploaded
        // voice file.
        FileOutputStream out = new FileOutputStream(ChatDetailFragment.mAudioPath);
        out.write(voice);
        out.close();
        // the recording length is measured on the wall clock
        Thread.sleep(1500);
        // The up event carries the same down time, so the app sees one continuous press that ends
        // now.
        talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        return voice;
    }

    @Test
    public void tappedReceivedVoiceIsDownloadedAndPlayed() throws Exception {
        receivedVoiceIsPlayed(false);
    }

    @Test
    public void receivedVoicePlaysAfterARecording() throws Exception {
        receivedVoiceIsPlayed(true);
    }

    private void receivedVoiceIsPlayed(boolean recordFirst) throws Exception {
        byte[] voice = "mp3 voice".getBytes("UTF-8");
        String url = ImApi.putFile("v.amr", "audio/amr", voice);
        // The customer sends a type 2 message whose content holds the uploaded file's URL, format
        // 1 and a duration of 3.
        ImApi.customerSends(APP, CUSTOMER, 0, null, null, 2,
                new JSONObject().put("url", url).put("format", 1).put("duration", 3).toString());
        final Activity chat = openConversation(CUSTOMER);
        waitFor(messageCount(chat, 1));
        // The recordFirst case plays a received message after the page has already made and sent a
        // recording.
        if (recordFirst) {
            recordVoice(chat);
            waitFor(shopSent(1));
            pauseBeforeClick();
        }
        String local = ChatUtils.getMsgFilePath(url);
        // Robolectric's MediaPlayer shadow plays only data sources registered with addMediaInfo.
        // This one gets a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(3000, 0));

        ListView list = messages(chat);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bd_im_chating_msg_audio_status).getVisibility());
        long down = SystemClock.uptimeMillis();
        View bubble = row.findViewById(R.id.bd_im_chating_msg_content_layout);
        // A down event and an up event 50 ms later form a tap rather than a long press.
        bubble.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(400);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((AudioMsg) message(chat, 0)).isClicked();
            }
        });
        // The file the app downloaded to its local path matches the server's bytes, and the
        // server's last request went to the audio path.
        assertTrue(Arrays.equals(voice, readAll(new File(local))));
        assertEquals("/audio/", StandInServer.get().lastRequest("/audio/").path);
    }

    private static byte[] readAll(File file) throws Exception {
        java.io.FileInputStream in = new java.io.FileInputStream(file);
        byte[] data = new byte[(int) file.length()];
        int n = 0;
        // Keeps reading until the buffer is full, because a single read may return fewer bytes
        // than were asked for.
        while (n < data.length) {
            n += in.read(data, n, data.length - n);
        }
        in.close();
        return data;
    }
}
