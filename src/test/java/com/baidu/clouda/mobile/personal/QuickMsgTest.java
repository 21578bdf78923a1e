/*
 * Exercises the chat's quick-message page. It is reached by signing in, saving a shop account,
 * letting a customer message arrive through ImApi and opening that conversation. Pages that the
 * list opens for a result are launched by hand from the page's started-for-result intent. Their
 * result is handed back with deliverResult, and the list's adapter is then read again. setUp
 * empties the QuickMsgEntity table so each test starts from the same rows, and tearDown stops the
 * server.
 */
package com.baidu.clouda.mobile.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.imbclient.mgr.MsgNotifyManager;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.QuickMsgEntity;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.ImApi;
import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The chat's quick-message page: add, modify, delete (defaults hidden), duplicates, 30 characters. */
@RunWith(RobolectricTestRunner.class)
public class QuickMsgTest {

    @Before
    public void setUp() throws Exception {
        server();
        // Without this, messages added in an earlier test would stay in the database and change
        // the row counts.
        InstanceUtils.getDbUtilsInstance(app()).deleteAll(QuickMsgEntity.class);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** User 20001 with shop 2001 opens a customer's conversation, then its quick-message page. */
    private static Activity[] quickMsgPage() throws Exception {
        // Clears MsgNotifyManager's static instance field by reflection, so an instance made in an
        // earlier test is not reused.
        Field instance = MsgNotifyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        signIn("20001", "hupan", "湖畔老板");
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(false);
        // A shop with app_id 2001 saved as the account's data. The customer message below goes to
        // app 2001, and the wait checks that AccountManager reports that app id.
        SimpleZhiDaEntity shop = new SimpleZhiDaEntity();
        shop.app_id = "2001";
        shop.name = "湖畔小店";
        shop.status = 4;
        ZhiDaHelper.saveAccountData(app(), AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA,
                ZhiDaHelper.transformEntityToJson(shop));
        ImApi.customerSends(2001, 70002, "你好");
        ActivityUtils.startGeneralActivity(app(), ActivityUtils.FrwBusType.raw_pager_normal, null,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        final Activity main = next();
        // Waits until the session list has loaded the conversation; its first row is then built
        // through the adapter and its item view clicked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.bd_im_chat_record_listview);
                return AccountManager.getAppid(app()) == 2001 && list.getAdapter().getCount() > 0;
            }
        });
        ListView sessions = (ListView) main.findViewById(R.id.bd_im_chat_record_listview);
        sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.itemView).performClick();
        // Idles 1.1 s so the chat page has started before next() reads it.
        idleFor(1100);
        Activity chat = next();
        // Real time passes before the next tap, as in Personal.drawer.
        Thread.sleep(550);
        chat.findViewById(R.id.bd_im_chat_quickmsg_right_btn).performClick();
        idleFor(500);
        // The chat page and the quick-message page; the tests use index 1.
        return new Activity[]{chat, next()};
    }

    private static ListView list(Activity page) {
        return (ListView) page.findViewById(R.id.bd_im_chat_quickmsg_more_listview);
    }

    private static String item(Activity page, int position) {
        return ((QuickMsgEntity) list(page).getAdapter().getItem(position)).getContent();
    }

    /**
     * Waits 600 ms of real time, taps the add icon, launches the input page it started for a
     * result and types the text; the caller presses confirm.
     */
    private static Activity addDialog(Activity page, String text) throws Exception {
        Thread.sleep(600);
        page.findViewById(R.id.itemAddIcon).performClick();
        idle();
        Activity dialog = launch(Shadows.shadowOf(page).peekNextStartedActivityForResult().intent);
        EditText input = (EditText) dialog.findViewById(R.id.bd_im_chat_quickmsg_modify_input_txt);
        for (char c : text.toCharArray()) {
            input.append(String.valueOf(c));                  // typed one by one, the cursor at the end
        }
        return dialog;
    }

    /** Long-presses a row and picks "modify" (0) or "delete" (1); the dialog page it opens. */
    private static Activity longPress(Activity page, int position, int choice) throws Exception {
        ListView list = list(page);
        // Calls the long-click listener directly with a freshly built row view, then clicks the
        // menu's choice list at position choice.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
                position, position);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = (ListView) menu.getWindow().findViewById(R.id.bd_im_quickmsg_item_longclick_list);
        choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
        idle();
        // peekNextStartedActivityForResult leaves the intent in place; this throws if nothing was
        // started for a result.
        return launch(Shadows.shadowOf(page).peekNextStartedActivityForResult().intent);
    }

    @Test
    public void addModifyAndDeleteQuickMessages() throws Exception {
        Activity page = quickMsgPage()[1];
        assertEquals("raw_slidr_quick_msg_more", Personal.page(page.getIntent()));
        // Three rows remain after setUp emptied the table.
        assertEquals(3, list(page).getAdapter().getCount());

        Activity add = addDialog(page, "今天店休");
        add.findViewById(R.id.bd_im_chat_quickmsg_modify_btn_confirm).performClick();
        assertTrue(add.isFinishing());
        // Hands the add page's result back to the list page, and its count goes from 3 to 4.
        deliverResult(page, add);
        assertEquals(4, list(page).getAdapter().getCount());

        // The loop keeps the last match. A value of -1 means no match, and the long press would
        // then fail.
        int added = -1;
        for (int i = 0; i < 4; i++) {
            if ("今天店休".equals(item(page, i))) {
                added = i;
            }
        }
        Activity modify = longPress(page, added, 0);
        // The modify page opens holding the row's text; the appended text forms the content that
        // findText looks for.
        assertEquals("今天店休", ((EditText) modify.findViewById(R.id.bd_im_chat_quickmsg_modify_input_txt))
                .getText().toString());
        ((EditText) modify.findViewById(R.id.bd_im_chat_quickmsg_modify_input_txt)).append("，明天营业");
        modify.findViewById(R.id.bd_im_chat_quickmsg_modify_btn_confirm).performClick();
        deliverResult(page, modify);
        assertNotNull(findText(list(page), "今天店休，明天营业"));

        // A default message is hidden, not deleted; adding it again shows it again.
        String first = app().getResources().getStringArray(R.array.quick_msg_default)[0];
        int row = -1;
        for (int i = 0; i < 4; i++) {
            if (first.equals(item(page, i))) {
                row = i;
            }
        }
        Activity delete = longPress(page, row, 1);
        delete.findViewById(R.id.buttonOk).performClick();
        deliverResult(page, delete);
        assertEquals(3, list(page).getAdapter().getCount());
        // The row is still in the table with isShown 0, and adding the same text again brings the
        // count back to 4.
        QuickMsgEntity hidden = InstanceUtils.getDbUtilsInstance(app()).findFirst(
                Selector.from(QuickMsgEntity.class).where("content", "=", first));
        assertEquals(0, hidden.getIsShown());
        Activity again = addDialog(page, first);
        again.findViewById(R.id.bd_im_chat_quickmsg_modify_btn_confirm).performClick();
        deliverResult(page, again);
        assertEquals(4, list(page).getAdapter().getCount());
    }

    @Test
    public void duplicateSaysAlreadyExistsAndTextStopsAtThirtyCharacters() throws Exception {
        Activity page = quickMsgPage()[1];
        // Row 1's text typed again; confirm starts the duplicate dialog page rather than returning
        // a result.
        Activity add = addDialog(page, item(page, 1));
        Shadows.shadowOf(app()).clearNextStartedActivities();
        add.findViewById(R.id.bd_im_chat_quickmsg_modify_btn_confirm).performClick();
        idle();
        Intent same = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("raw_dialog_quick_msg_more_same", Personal.page(same));
        Activity sameDialog = launch(same);
        assertEquals(app().getString(R.string.bd_im_quickmsg_more_same), String.valueOf(
                ((TextView) sameDialog.findViewById(R.id.hintTitle)).getText()));

        // The text has 31 characters, three runs of ten plus one more. The input keeps 30, and the
        // count view shows 0.
        Activity longText = addDialog(page, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
        EditText input = (EditText) longText.findViewById(R.id.bd_im_chat_quickmsg_modify_input_txt);
        assertEquals(30, input.getText().length());
        assertEquals("0", String.valueOf(((TextView) longText.findViewById(
                R.id.bd_im_chat_quickmsg_modify_num_count)).getText()));
    }
}
