/*
 * Tests the chat tab's contact list. Each test signs the merchant in, opens the main page's
 * contacts and reads the rows straight from the ExpandableListView's adapter rather than from
 * laid-out views. The results are checked against group 0, against the server's last recorded
 * request, and against the customers held in its store.
 */
package com.baidu.clouda.mobile.chat;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.chat.ChatTestSupport.*;
import static org.junit.Assert.*;

/** The chat tab's contacts: customer groups, customers page by page, remark names. */
@RunWith(RobolectricTestRunner.class)
public class ChatContactTest {
    /**
     * The request path for a group's customers. It is used both to read the last request and to
     * override the server's reply.
     */
    private static final String CUSTOMER_LIST = "/crm/mobile/zhidahao/v1/crm/mobile/customer/group/customerlist";

    /**
     * Kept so the tests can read the recorded requests and the store. Stopping goes through the
     * static StandInServer.stop().
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        merchant();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** The main page's message tab with the contacts shown: the title bar's "contacts" button. */
    private static ExpandableListView contacts() throws Exception {
        // Switches to the message tab and gives the switch 400 ms. It then waits until exactly two
        // groups have loaded, which is the number the server supplies.
        final Activity main = mainPage();
        main.findViewById(R.id.radioButton2).performClick();
        idleFor(400);
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.contact_fragment_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        return list;
    }

    /**
     * A condition for waitFor: group 0 holds exactly count children, which becomes true once a
     * page has arrived.
     */
    private static Callable<Boolean> children(final ExpandableListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter().getChildrenCount(0) == count;
            }
        };
    }

    private static View child(ExpandableListView list, int position) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Builds the row through the adapter and passes isLastChild as true only for the final
        // position. For example, with 15 children, child(list, 14) is built as the last row, and
        // that is what makes the next page load.
        return adapter.getChildView(0, position, position == adapter.getChildrenCount(0) - 1, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void groupsThenCustomersPageByPage() throws Exception {
        ExpandableListView list = contacts();
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("老顾客", text(group, R.id.item_group_name));
        // The count view may wrap the number in other text, so only the number itself is checked.
        assertTrue(text(group, R.id.item_customer_count).contains("17"));

        list.expandGroup(0);
        waitFor(children(list, 15));
        assertEquals("顾客1", text(child(list, 0), R.id.contact_list_child_item_text));

        // reaching the last row loads the next page
        child(list, 14);
        // The first page brought 15 rows and the second brings the remaining 2, for 17 in all.
        // That second page was requested with pn set to 2.
        waitFor(children(list, 17));
        assertEquals("顾客17", text(child(list, 16), R.id.contact_list_child_item_text));
        assertEquals("2", server.lastRequest(CUSTOMER_LIST).get("pn"));
    }

    @Test
    public void replyWithoutCustomerListShowsNoCustomers() throws Exception {
        // The reply reports success and a total of zero but has no customer list. The test checks
        // that the group then simply shows no customers.
        server.on("crm.example", CUSTOMER_LIST, new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return new JSONObject().put("error_code", "0").put("total", "0").toString();
            }
        });
        ExpandableListView list = contacts();
        list.expandGroup(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastRequest(CUSTOMER_LIST) != null;
            }
        });
        // Seeing the request is not enough, so this gives the reply time to be handled before the
        // children are counted.
        idleFor(500);
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void remarkNameIsSavedAndShown() throws Exception {
        final ExpandableListView list = contacts();
        list.expandGroup(0);
        waitFor(children(list, 15));
        // The list's context is the main activity, and it must receive the dialog's result.
        Activity main = (Activity) list.getContext();

        View row = child(list, 1);
        row.findViewById(R.id.contact_list_child_item_remark).performClick();
        idle();
        Activity dialog = next();
        ((EditText) dialog.findViewById(R.id.bd_im_input_txt)).setText("玫瑰王先生");
        dialog.findViewById(R.id.bd_im_confrim_button).performClick();
        // The dialog activity finishes itself after the confirm click. Only then is its result
        // passed back to the main page.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.isFinishing();
            }
        });
        deliverResult(main, dialog);

        assertEquals("玫瑰王先生", text(child(list, 1), R.id.contact_list_child_item_text));
        // the shared customers store: 顾客2 is customer 2 of shop 2001
        JSONArray customers = server.store.getJSONArray("customers");
        // Finds the record with app_id 2001 and id 2. If none exists, customer stays null and the
        // last assertion fails with a NullPointerException.
        JSONObject customer = null;
        for (int i = 0; i < customers.length(); i++) {
            JSONObject c = customers.getJSONObject(i);
            if ("2001".equals(c.getString("app_id")) && "2".equals(c.getString("id"))) {
                customer = c;
            }
        }
        assertEquals("玫瑰王先生", customer.getString("remark_name"));
    }
}
