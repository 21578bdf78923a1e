package com.baidu.clouda.mobile.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.imsdk.chatmessage.ChatMsgManager;
import com.baidu.android.imsdk.chatmessage.ChatSession;
import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.activity.TplSlidrChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import standin.ImApi;
import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.chat.ChatTestSupport.*;
import static org.junit.Assert.*;

/** The main page's chat records: IM sign-in, live sessions with unread counts, open, mark read, delete. */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionListTest {

    @Before
    public void setUp() throws Exception {
        server();
        merchant();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.bd_im_chat_record_listview);
    }

    private static Callable<Boolean> rows(final Activity main, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = list(main).getAdapter();
                return adapter != null && adapter.getCount() == count;
            }
        };
    }

    private static View row(Activity main, int position) {
        ListView list = list(main);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void customerMessageShowsLiveWithUnreadAndOpensConversation() throws Exception {
        final Activity main = mainPage();
        assertEquals(0, list(main).getAdapter().getCount());

        ImApi.customerSends(APP, 70001, "在吗");
        ImApi.customerSends(APP, 70001, "想订一束花");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(main).getAdapter().getCount() == 1
                        && ((ChatSession) list(main).getAdapter().getItem(0)).getNewMsgSum() == 2;
            }
        });
        View row = row(main, 0);
        assertEquals("顾客1", text(row, R.id.bd_im_record_item_name));
        assertEquals("想订一束花", text(row, R.id.bd_im_record_item_lastmsg));
        assertEquals("2", text(row, R.id.bd_im_top_newmsg_txt));
        assertEquals(View.VISIBLE, row.findViewById(R.id.bd_im_tip_newmsg_layout).getVisibility());

        row.findViewById(R.id.itemView).performClick();
        idle();
        Intent chat = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(TplSlidrChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(70001, ((ChatUser) chat.getParcelableExtra("user")).getUserId());
        assertEquals(0, ChatMsgManager.getChatSession(app(), 0, 70001).getNewMsgSum());
    }
}
