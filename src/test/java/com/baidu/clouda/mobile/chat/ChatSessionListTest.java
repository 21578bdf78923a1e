/*
 * Robolectric tests for the chat record list on the main page's message tab. A customer's message,
 * sent through ImApi, must show up as a live session with its unread count. Tapping a row opens
 * the conversation and clears the count, and the long-press menu marks a session read or deletes
 * it. The tests also check that switching shop shows only that shop's sessions, and that clearing
 * records empties the list until a customer writes again. Assertions read both the ListView
 * adapter and ChatMsgManager's stored sessions, so the view and the store must agree.
 */
package com.baidu.clouda.mobile.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.imsdk.chatmessage.ChatMsgManager;
import com.baidu.android.imsdk.chatmessage.ChatSession;
import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.template.activity.TplSlidrChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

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

    /**
     * Builds a polling condition for waitFor. The null check lets polling begin before the list
     * has an adapter.
     */
    private static Callable<Boolean> rows(final Activity main, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = list(main).getAdapter();
                return adapter != null && adapter.getCount() == count;
            }
        };
    }

    /**
     * Builds a fresh, unattached row view from the adapter (convertView is null). This is enough
     * to read texts and click, but it is not a child of the list.
     */
    private static View row(Activity main, int position) {
        ListView list = list(main);
        return list.getAdapter().getView(position, null, list);
    }

    /** The row as the list shows it (laid out, attached). */
    private static View shownRow(Activity main, int position) {
        View root = main.getWindow().getDecorView();
        // Measuring and laying out the decor view at 480×800 makes the ListView create its child
        // rows; without a layout pass, getChildAt returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ListView list = list(main);
        // The ListView holds children only for visible rows, so the adapter position is shifted by
        // the first visible position to get the child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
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
                // Both messages come from customer 70001, so they must merge into one session
                // whose unread sum reaches 2.
                return list(main).getAdapter().getCount() == 1
                        && ((ChatSession) list(main).getAdapter().getItem(0)).getNewMsgSum() == 2;
            }
        });
        View row = row(main, 0);
        assertEquals("顾客1", text(row, R.id.bd_im_record_item_name));
        assertEquals("想订一束花", text(row, R.id.bd_im_record_item_lastmsg));
        assertEquals("2", text(row, R.id.bd_im_top_newmsg_txt));
        // The unread badge shows "2", and its layout is visible while the count is nonzero.
        assertEquals(View.VISIBLE, row.findViewById(R.id.bd_im_tip_newmsg_layout).getVisibility());

        row.findViewById(R.id.itemView).performClick();
        // row taps stay locked for a second
        idleFor(1100);
        Intent chat = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(TplSlidrChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(70001, ((ChatUser) chat.getParcelableExtra("user")).getUserId());
        // Opening the conversation also clears the stored session's unread sum, not only the row.
        assertEquals(0, ChatMsgManager.getChatSession(app(), 0, 70001).getNewMsgSum());
    }

    /** Long press opens the menu; picks item i as the user would (the row view carries its text). */
    private static void pickMenuItem(Activity main, int sessionRow, int item, String expectedText) {
        // The long press goes to the attached row from shownRow; the menu it opens is read as the
        // latest dialog.
        shownRow(main, sessionRow).findViewById(R.id.itemView).performLongClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView menu = findList(dialog.getWindow().getDecorView());
        // The item view is built only to check its text. performItemClick gets that view, with
        // item as both position and id.
        View itemView = menu.getAdapter().getView(item, null, menu);
        assertEquals(expectedText, ((TextView) itemView.findViewById(R.id.itemText)).getText().toString());
        menu.performItemClick(itemView, item, item);
        idle();
    }

    /**
     * Depth-first search of the view tree. Returns the first ListView met, or null when there is
     * none; the dialog's menu is expected to be the only list.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void longPressMarksReadAndDeletesOnlyWhenAsked() throws Exception {
        final Activity main = mainPage();
        ImApi.customerSends(APP, 70002, "您好");
        waitFor(rows(main, 1));

        // unread session: the first item marks it read and keeps it
        pickMenuItem(main, 0, 0, "标为已读");
        // After "mark read" both the adapter's session and the stored session show zero unread,
        // and the record is still kept.
        assertEquals(0, ((ChatSession) list(main).getAdapter().getItem(0)).getNewMsgSum());
        assertEquals(0, ChatMsgManager.getChatSession(app(), 0, 70002).getNewMsgSum());
        assertEquals(1, ChatMsgManager.getChatRecords(app(), 0, -1).size());

        // read session: the first item is "delete", and it deletes
        pickMenuItem(main, 0, 0, "删除会话");
        // Deletion reaches the list only later, so the test polls until it has no rows before
        // checking the store.
        waitFor(rows(main, 0));
        assertTrue(ChatMsgManager.getChatRecords(app(), 0, -1).isEmpty());
    }

    @Test
    public void switchingShopShowsThatShopsSessions() throws Exception {
        final Activity main = mainPage();
        ImApi.customerSends(APP, 70003, "2001 的顾客");
        // This message goes to shop 1001 from another customer, so it must not appear while shop
        // 2001 is current; the wait below expects only 70003.
        ImApi.customerSends(1001, 70101, "1001 的顾客");
        waitFor(rows(main, 1));
        assertEquals(70003, ((ChatSession) list(main).getAdapter().getItem(0)).getContacter());

        // Signs in as user 10001 and switches the current shop from 2001 to 1001.
        signIn("10001", "huajian", "花间掌柜");
        com.baidu.clouda.mobile.entity.SimpleZhiDaEntity shop = new com.baidu.clouda.mobile.entity.SimpleZhiDaEntity();
        shop.app_id = "1001";
        shop.name = "花间小筑鲜花店";
        ZhiDaHelper.switchToZhiDaHao(main, ZhiDaHelper.getCurrentZhiDaEntity(main), shop, false);
        // After the switch the list reloads and must hold only the 1001 shop's customer, 70101.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = list(main).getAdapter();
                return adapter.getCount() == 1 && ((ChatSession) adapter.getItem(0)).getContacter() == 70101;
            }
        });
        assertEquals("1001 的顾客", text(row(main, 0), R.id.bd_im_record_item_lastmsg));
    }

    @Test
    public void clearingRecordsHidesSessionsUntilTheCustomerWritesAgain() throws Exception {
        final Activity main = mainPage();
        ImApi.customerSends(APP, 70001, "一");
        ImApi.customerSends(APP, 70002, "二");
        waitFor(rows(main, 2));

        // the settings' "clear chat records" and "clear cache"
        ZhiDaHelper.publishSimpleGlobalAction(main, TplEventHub.CrmParamType.notifyClearChatRecord);
        ZhiDaHelper.publishSimpleGlobalAction(main, TplEventHub.CrmParamType.notifyClearCache);
        // Runs the two published events before the counts are checked.
        idle();
        assertEquals(0, list(main).getAdapter().getCount());
        assertTrue(ChatMsgManager.getChatRecords(app(), 0, -1).isEmpty());

        // Only customer 70002 writes again, so one session comes back and 70001's stays gone.
        ImApi.customerSends(APP, 70002, "三");
        waitFor(rows(main, 1));
        assertEquals(70002, ((ChatSession) list(main).getAdapter().getItem(0)).getContacter());
        assertEquals(1, ChatMsgManager.getChatRecords(app(), 0, -1).size());
    }
}
