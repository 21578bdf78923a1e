/*
 * Robolectric tests of the order list page as the workbench opens it. openOrderList starts the
 * page with a new-task intent whose extras carry the workbench filters. Each test then waits for
 * rows and checks both the rows shown and the parameters of the requests sent to LIST. setUp
 * starts StandInServer but signs nobody in, so each test picks its own user and shop; tearDown
 * stops the server. Popups, the clipboard and toasts are read through Robolectric shadows after
 * the main looper has idled.
 */
package com.baidu.clouda.mobile.orders;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshFrameLayout;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.orders.OrdersTestSupport.*;
import static org.junit.Assert.*;

/**
 * The order list as the workbench opens it: today's orders 15 a page, the next page when the list
 * is scrolled to its end, pull to refresh, the filters from the workbench card and the popups,
 * the copy bubble, and the empty and failure rows.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    private static final String LIST = "/crm/mobile/dev/v1/light/order/2/list";

    @Before
    public void setUp() throws Exception {
        server();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Opens the page as the workbench's order card does (from outside an activity here). */
    private Activity openOrderList(Intent intent) throws Exception {
        // app() is not an activity, so the start needs the new-task flag; the flag is added to the
        // caller's intent in place.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startSlidrActivity(app(), ActivityUtils.FrwBusType.raw_slidr_plugin_order_list, null, intent);
        return next();
    }

    @Test
    public void todaysOrdersPageAtTheBottomAndRefreshOnPull() throws Exception {
        signInWithShop("10001", "1001");
        Activity page = openOrderList(new Intent());
        RecyclerView list = waitForRows(page, R.id.orderListRecycler, 15);
        waitForRefreshDone(page);
        StandInServer.Request first = requests(LIST).get(0);
        // 71001 is the sid stored for shop 1001, which signInWithShop saved as the current shop.
        assertEquals("71001", first.get("sid"));
        // With no date extra, the range runs from today to today.
        assertEquals(CommonUtils.getAndroidTodayString(), first.get("range_start_time"));
        assertEquals(CommonUtils.getAndroidTodayString(), first.get("range_end_time"));
        // Pages are numbered from 1 here, unlike the order-id paging of a customer's orders.
        assertEquals("1", first.get("pn"));
        assertNull(first.get("status"));

        // 20 orders today: the end of the list asks for page 2, which brings the last 5
        scrollToBottom(list);
        list = waitForRows(page, R.id.orderListRecycler, 20);
        assertEquals("2", requests(LIST).get(requests(LIST).size() - 1).get("pn"));

        // a new order, then a pull: page 1 again, the new order on top
        StandInServer.get().store.getJSONArray("orders").put(new JSONObject(
                StandInServer.get().store.getJSONArray("orders").getJSONObject(0).toString())
                .put("id", "20001").put("order_no", "NEW0001").put("recv_sec", 86399).put("recv_time", null));
        ((PullToRefreshFrameLayout) page.findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
        list = waitForRows(page, R.id.orderListRecycler, 15);
        // Scrolls to the top so row 0 is laid out; rowText returns null for rows that are not on
        // screen.
        list.scrollToPosition(0);
        idleFor(500);
        assertEquals("NEW0001", rowText(list, 0, R.id.itemOrderNo));
        screenshot(page, "orders-list");
    }

    @Test
    public void workbenchFiltersAndPopupFiltersGoIntoTheQuery() throws Exception {
        signInWithShop("10001", "1001");
        Intent intent = new Intent();
        // The workbench passes the pay status and the date range as their display strings; the
        // request turns them into status 1 and a start date six days back.
        intent.putExtra("extra_order_pay_status", app().getString(R.string.status_have_pay));
        intent.putExtra("extra_order_date", app().getString(R.string.order_last_week));
        Activity page = openOrderList(intent);
        waitForRequests(LIST, 1);
        waitForRefreshDone(page);
        StandInServer.Request r = requests(LIST).get(requests(LIST).size() - 1);
        assertEquals("1", r.get("status"));
        assertEquals(CommonUtils.getDateBefore(-6), r.get("range_start_time"));

        // type popup: offline
        int before = requests(LIST).size();
        View typeButton = page.findViewById(R.id.order_type_spinner);
        idleFor(1000);
        typeButton.performClick();
        idle();
        // The popup is not part of the activity's view tree, so the application shadow hands back
        // the latest PopupWindow shown.
        PopupWindow popup = Shadows.shadowOf(app()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView().findViewById(R.id.listView);
        // performItemClick takes the child view, its position and its id, all for position 2 here,
        // the offline choice.
        options.performItemClick(options.getChildAt(2), 2, 2);
        r = waitForRequests(LIST, before + 1).get(before);
        // The new type joins the query while the pay status from the intent stays.
        assertEquals("2", r.get("is_online"));
        assertEquals("1", r.get("status"));
        waitForRefreshDone(page);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.orderListRecycler);
        assertEquals(app().getString(R.string.status_offline), rowText(list, 0, R.id.itemPayType));
        assertEquals(app().getString(R.string.status_have_pay), rowText(list, 0, R.id.itemOrderStatus));
    }

    @Test
    public void longPressOnOrderNumberCopiesItThroughTheBubble() throws Exception {
        signInWithShop("10001", "1001");
        Activity page = openOrderList(new Intent());
        RecyclerView list = waitForRows(page, R.id.orderListRecycler, 15);
        String orderNo = rowText(list, 0, R.id.itemOrderNo);
        // The long press on the first row's copy area shows the copy bubble as a PopupWindow.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.itemCopyArea).performLongClick();
        idle();
        PopupWindow bubble = Shadows.shadowOf(app()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        clickText(bubble.getContentView(), app().getString(R.string.order_copy));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the number read from the row before the press.
        assertEquals(orderNo, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.order_copy_order_success_tip), ShadowToast.getTextOfLatestToast());
        // Choosing copy also closes the bubble.
        assertFalse(bubble.isShowing());
    }

    @Test
    public void emptyDayShowsEmptyRowAndNoAnswerShowsNetworkErrorRow() throws Exception {
        // User 20001 with shop 2001 has no orders today, so the list holds a single row showing
        // the empty message.
        signInWithShop("20001", "2001");
        Activity page = openOrderList(new Intent());
        RecyclerView list = waitForRows(page, R.id.orderListRecycler, 1);
        assertEquals(app().getString(R.string.order_list_empty), rowText(list, 0, R.id.tv_msg));

        signInWithShop("10001", "1001");
        // The server is stopped before the page opens, so its request fails and the single row is
        // the network error row with its reload button.
        StandInServer.stop();
        Activity failed = openOrderList(new Intent());
        list = waitForRows(failed, R.id.orderListRecycler, 1);
        assertNotNull(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.errorReload));
    }

    /** Clicks the view under root whose text is the given text. */
    static void clickText(View root, String text) {
        // findViewsWithText takes an ArrayList, hence the cast; found.get(0) throws when no view
        // shows the text, which fails the test.
        List<View> found = new java.util.ArrayList<View>();
        root.findViewsWithText((java.util.ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Runs the work posted by the click before the caller checks its results.
        idle();
    }
}
