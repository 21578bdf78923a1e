/*
 * Tests the conversation page. Customer messages are queued through ImApi before the page opens,
 * and openConversation reaches TplSlidrChatActivity by tapping the first row of the main page's
 * session list. The message helpers read ChatMsg items straight from the conversation ListView's
 * adapter, and ChatMediaTest reuses these static helpers. A sent message is checked in two places:
 * its status in the adapter and the shop messages the server recorded.
 */
package com.baidu.clouda.mobile.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.messages.TextMsg;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshFrameLayout;
import com.baidu.clouda.mobile.template.activity.TplSlidrChatActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.ImApi;
import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.chat.ChatTestSupport.*;
import static org.junit.Assert.*;

/** The conversation page (raw_slidr_im_chat) opened from the session list. */
@RunWith(RobolectricTestRunner.class)
public class ChatConversationTest {
    /**
     * The customer id used by these tests. It differs from the one in ChatMediaTest.
     */
    private static final long CUSTOMER = 70001;

    @Before
    public void setUp() throws Exception {
        server();
        merchant();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    static ListView messages(Activity chat) {
        return (ListView) chat.findViewById(R.id.bd_im_listview);
    }

    static ChatMsg message(Activity chat, int position) {
        // Assumes every adapter item is a ChatMsg; any other item type would throw a
        // ClassCastException here.
        return (ChatMsg) messages(chat).getAdapter().getItem(position);
    }

    static Callable<Boolean> messageCount(final Activity chat, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = messages(chat).getAdapter();
                // A null adapter counts as not yet loaded rather than as an error.
                return adapter != null && adapter.getCount() == count;
            }
        };
    }

    /** The customer has written; the merchant taps the session on the main page. */
    static Activity openConversation(final long customer) throws Exception {
        // Waits until the session list has at least one row, then taps the itemView of row 0,
        // built through the adapter.
        final Activity main = mainPage();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.bd_im_chat_record_listview);
                return list.getAdapter().getCount() > 0;
            }
        });
        ListView list = (ListView) main.findViewById(R.id.bd_im_chat_record_listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.itemView).performClick();
        // the session list locks row taps for a second
        idleFor(1100);
        Activity chat = next();
        // Fails at once if the tap opened anything other than the chat page.
        assertEquals(TplSlidrChatActivity.class, chat.getClass());
        idle();
        return chat;
    }

    static void send(Activity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.bd_im_chat_input_txt)).setText(text);
        // Called before every send-button press in these tests, as the send helper's fixed step
        // between typing and tapping.
        pauseBeforeClick();
        chat.findViewById(R.id.bd_im_chat_input_right_btn).performClick();
        idle();
    }

    static String text(ChatMsg msg) {
        // Works only for text messages; any other message type throws a ClassCastException.
        return ((TextMsg) msg).getText();
    }

    @Test
    public void sentTextReachesCustomerAndIncomingTextShowsLive() throws Exception {
        // The customer writes before the page opens, so the session row that openConversation taps
        // already exists.
        ImApi.customerSends(APP, CUSTOMER, "你好");
        final Activity chat = openConversation(CUSTOMER);
        waitFor(messageCount(chat, 1));
        assertEquals("你好", text(message(chat, 0)));

        send(chat, "您好，请问要点什么？");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waits for two things: the server has recorded exactly one shop message, and the
                // local copy reports status 0. That is the status a delivered send settles on
                // here, while a failed send settles on 2.
                return ImApi.messagesFromShop(APP).length() == 1 && message(chat, 1).getStatus() == 0;
            }
        });
        assertEquals("您好，请问要点什么？", text(message(chat, 1)));
        JSONArray sent = ImApi.messagesFromShop(APP);
        assertEquals(CUSTOMER, sent.getJSONObject(0).getLong("to_uk"));
        assertTrue(sent.getJSONObject(0).getString("content").contains("您好，请问要点什么？"));
        // A successful send also empties the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.bd_im_chat_input_txt)).getText().toString());

        ImApi.customerSends(APP, CUSTOMER, "一束玫瑰");
        // The third message arrives while the page is open and shows up without reopening it.
        waitFor(messageCount(chat, 3));
        assertEquals("一束玫瑰", text(message(chat, 2)));
    }

    @Test
    public void emptyMessageSendsNothing() throws Exception {
        ImApi.customerSends(APP, CUSTOMER, "你好");
        Activity chat = openConversation(CUSTOMER);
        waitFor(messageCount(chat, 1));

        // Text made only of spaces sends nothing: the list keeps its one message and the server
        // records nothing.
        send(chat, "   ");
        idleFor(1000);
        assertEquals(1, messages(chat).getAdapter().getCount());
        assertEquals(0, ImApi.messagesFromShop(APP).length());
        // the button opened the "more" panel instead
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bd_im_chat_showmore_layout).getVisibility());
    }

    @Test
    public void pullingDownPagesOlderMessagesUntilNoneAreLeft() throws Exception {
        for (int i = 1; i <= 25; i++) {
            ImApi.customerSends(APP, CUSTOMER, "消息" + i);
        }
        final Activity chat = openConversation(CUSTOMER);
        // Of 25 queued messages, the first load shows the newest ten, 16 to 25, in order.
        waitFor(messageCount(chat, 10));
        assertEquals("消息16", text(message(chat, 0)));
        assertEquals("消息25", text(message(chat, 9)));

        PullToRefreshFrameLayout refresh = (PullToRefreshFrameLayout) chat.findViewById(R.id.bd_im_swipeRefreshLayout);
        // Setting the refreshing state starts the same older-message load that a pull-down would.
        refresh.setRefreshing(true);
        idleFor(1000);
        assertEquals(25, messages(chat).getAdapter().getCount());
        assertEquals("消息1", text(message(chat, 0)));

        // A second pull finds nothing older: the count stays at 25, and the latest toast is the
        // one checked here.
        refresh.setRefreshing(true);
        idleFor(1000);
        assertEquals(25, messages(chat).getAdapter().getCount());
        assertEquals("没有更早的消息了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedTextIsResentFromItsFailIcon() throws Exception {
        ImApi.customerSends(APP, CUSTOMER, "你好");
        final Activity chat = openConversation(CUSTOMER);
        waitFor(messageCount(chat, 1));

        // Stopping the server makes the next send fail, leaving the message with status 2, a
        // failure toast and a visible fail icon.
        StandInServer.stop();
        send(chat, "稍等");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages(chat).getAdapter().getCount() == 2 && message(chat, 1).getStatus() == 2;
            }
        });
        idle();
        assertEquals("网络异常，消息发送失败", ShadowToast.getTextOfLatestToast());
        ListView list = messages(chat);
        View failed = list.getAdapter().getView(1, null, list).findViewById(R.id.bd_im_chating_msg_send_status);
        assertEquals(View.VISIBLE, failed.getVisibility());

        // The server is started again before the fail icon is clicked, so the resend can succeed.
        server();
        failed.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return message(chat, messages(chat).getAdapter().getCount() - 1).getStatus() == 0
                        && ImApi.messagesFromShop(APP).length() == 1;
            }
        });
        // The count stays at two, so the resend updates the failed message instead of adding
        // another one.
        assertEquals(2, messages(chat).getAdapter().getCount());
        assertTrue(ImApi.messagesFromShop(APP).getJSONObject(0).getString("content").contains("稍等"));
    }

    @Test
    public void longPressOnTextCopiesIt() throws Exception {
        ImApi.customerSends(APP, CUSTOMER, "地址：湖畔路 8 号");
        Activity chat = openConversation(CUSTOMER);
        waitFor(messageCount(chat, 1));
        ListView list = messages(chat);
        View row = list.getAdapter().getView(0, null, list);
        // A long press on the text opens a menu dialog. Its first item is clicked, and the test
        // checks the clipboard and the toast.
        row.findViewById(R.id.bd_im_chating_msg_content_txt).performLongClick();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView menu = findList(dialog.getWindow().getDecorView());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        idle();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("地址：湖畔路 8 号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    static ListView findList(View view) {
        // Searches depth-first in child order and returns the first ListView it meets, or null if
        // the tree has none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
