/*
 * Robolectric tests that drive the customer screens against StandInServer. Each test starts a
 * screen through ActivityUtils and takes it with next(). It then polls with waitFor or waitForRows
 * until the data arrives, and checks both the rows shown and the query parameters the app sent,
 * read back through requests(). setUp starts the server and signs in user 10001 with shop 1001
 * before every test. tearDown stops the server, so each test starts from the store as the server
 * sets it up. Tests that change the store (extra orders, a larger amount) do so before opening the
 * screen, so the first load already sees the change.
 */
package com.baidu.clouda.mobile.orders;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.baidu.android.imbclient.entity.ChildListInfo;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.github.mikephil.charting.charts.PieChart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.orders.OrdersTestSupport.*;
import static org.junit.Assert.*;

/**
 * Customers: search (from the chat contacts' search box) into a customer's detail and their paid
 * orders; a customer's orders paged by order id; the customer list with its filter drawer; the
 * customer distribution (pie and table).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
    /**
     * Path prefix of the customer endpoints; search, detail and group/list are appended to it when
     * the tests filter requests().
     */
    private static final String CUSTOMER = "/crm/mobile/zhidahao/v1/crm/mobile/customer";
    /**
     * The order-list endpoint called by a customer's orders page, separate from the workbench list
     * path used in OrderListTest.
     */
    private static final String ORDERS = "/lightapp/crm/mobile/order/list/get_by_app_id";

    @Before
    public void setUp() throws Exception {
        // The server has to run before signing in, because signInWithShop reads the shop record
        // from its store.
        server();
        signInWithShop("10001", "1001");
    }

    @After
    public void tearDown() {
        // Stopping the server here ends each test's log, so indexes such as get(0) and get(1)
        // count only that test's own calls.
        StandInServer.stop();
    }

    private static Intent newTask() {
        // app() is not an activity, so starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
        return new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void searchOpensDetailWhosePaidOrdersOpenTheirList() throws Exception {
        ActivityUtils.startSlidrSearchActivity(app(), ActivityUtils.FrwBusType.raw_slidr_customer_search, null, newTask());
        final Activity search = next();
        ((EditText) search.findViewById(R.id.searchParam)).setText("没有这个人");
        // Idles 400 ms after typing so a search started by the text change can run before the
        // empty layout is polled.
        idleFor(400);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.searchEmptyLayout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("没有找到客户\"没有这个人\"", ((TextView) search.findViewById(R.id.searchEmptyMsg)).getText().toString());

        ((EditText) search.findViewById(R.id.searchParam)).setText("陈静");
        idleFor(400);
        final RecyclerView list = waitForRows(search, R.id.searchRecycler, 1);
        // Index 1 is the second search request; the first one carried the unmatched keyword, so
        // this checks that the new text was what went out.
        assertEquals("陈静", requests(CUSTOMER + "/search").get(1).get("keyword"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = list.getLayoutManager().findViewByPosition(0);
                // The click is done inside the condition so the wait retries until row 0 is laid
                // out and tagged with a CustomerEntity; performClick returns true only when the
                // row has a click listener, which ends the wait.
                return row != null && row.getTag() instanceof ChildListInfo.CustomerEntity && row.performClick();
            }
        });

        final Activity detail = next();
        waitForRequests(CUSTOMER + "/detail", 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on row 1 of the order card: a subtitle of "4" there means the detail's
                // order figures have been bound.
                return "4".equals(rowText(cardList(detail, R.id.orderCard), 1, R.id.subTitle));
            }
        });
        assertEquals("陈静", ((TextView) detail.findViewById(R.id.customerName)).getText().toString());
        // only the qing IM time is set for this customer
        assertEquals(CommonUtils.timeStamp2Date("1740000004"), rowText(cardList(detail, R.id.imCard), 1, R.id.subTitle));
        screenshot(detail, "customer-detail");
        // the arrow keeps to its size: the row's title has room
        assertTrue(cardList(detail, R.id.orderCard).getLayoutManager().findViewByPosition(1).findViewById(R.id.mainTitle).getWidth() > 0);

        // Row 1 of the order card opens the customer's order list, and the request it causes is
        // checked below.
        cardList(detail, R.id.orderCard).getLayoutManager().findViewByPosition(1).performClick();
        Activity orders = next();
        RecyclerView rows = waitForRows(orders, R.id.orderListRecycler, 4);
        // The first request from the list page: the uid and status 1 come from the row that was
        // clicked.
        StandInServer.Request r = requests(ORDERS).get(0);
        assertEquals("500005", r.get("uid"));
        assertEquals("1", r.get("status"));
        assertEquals(app().getString(R.string.status_wait_to_pick_up_goods), rowText(rows, 0, R.id.itemOrderStatus));
    }

    /** Lets the drawer slide as the frames after a tap would. */
    private static void settle(DrawerLayout drawer) {
        // 60 rounds of 20 ms give about 1.2 s of simulated frames, each computeScroll moving the
        // drawer one step further.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            idleFor(20);
        }
    }

    private static RecyclerView cardList(Activity page, int cardId) {
        // Every card holds its own list under the shared id recycler, so the card is looked up
        // first to pick the right list.
        return (RecyclerView) page.findViewById(cardId).findViewById(R.id.recycler);
    }

    private static Activity openCustomerOrders(String uid) throws Exception {
        // The list page reads the pay status and the customer's uid from these extras;
        // customerOrdersPageByOrderId checks that this status sends no status parameter.
        Intent intent = newTask().putExtra("extra_order_pay_status", "-1").putExtra("extra_data", uid);
        ActivityUtils.startSlidrThirdActivity(app(), ActivityUtils.FrwBusType.raw_slidr_customer_order_list, null, intent);
        return next();
    }

    @Test
    public void customerOrdersPageByOrderId() throws Exception {
        // The first stored order is the template; each copy gets a new id from 30001 to 30020, a
        // cleared recv_time and recv_day 3.
        JSONObject model = StandInServer.get().store.getJSONArray("orders").getJSONObject(0);
        for (int i = 0; i < 20; i++) {
            // new JSONObject(model.toString()) builds a separate copy, so the puts change neither
            // the template nor the earlier copies.
            StandInServer.get().store.getJSONArray("orders").put(new JSONObject(model.toString())
                    .put("id", String.valueOf(30001 + i)).put("recv_time", null).put("recv_day", 3));
        }
        Activity page = openCustomerOrders("500001");
        RecyclerView list = waitForRows(page, R.id.orderListRecycler, 15);
        // The first page starts at 0, and later pages start at an order id rather than at a page
        // number.
        assertEquals("0", requests(ORDERS).get(0).get("page_start"));
        assertNull(requests(ORDERS).get(0).get("status"));
        scrollToBottom(list);
        // 20 added + 4 seeded orders of this customer
        waitForRows(page, R.id.orderListRecycler, 24);
        // The last request's page_start is an order id taken from the rows already loaded, not a
        // page count.
        assertEquals("30005", requests(ORDERS).get(requests(ORDERS).size() - 1).get("page_start"));
    }

    @Test
    public void customerListFiltersThroughTheDrawer() throws Exception {
        ActivityUtils.startSlidrActivity(app(), "raw_slidr_plugin_customer_manage", null, newTask());
        Activity manage = next();
        idle();
        // Opens the customer list through the manage page's row with that title; the assert fails
        // if no tagged, clickable, visible row shows it.
        assertTrue(clickRowWithText(manage.findViewById(R.id.customerManageRecycler),
                app().getString(R.string.customer_manage_list_titile)));
        final Activity page = next();
        RecyclerView list = waitForRows(page, R.id.searchRecycler, 15);
        scrollToBottom(list);
        // Scrolling to the end loads the second page, which takes the rows from 15 to 20.
        waitForRows(page, R.id.searchRecycler, 20);
        // Index 1 is the second search; pn 2 shows this list pages by page number, unlike the
        // order-id paging of a customer's orders.
        assertEquals("2", requests(CUSTOMER + "/search").get(1).get("pn"));
        // Waits until the page has also requested the group list before the drawer is used.
        waitForRequests(CUSTOMER + "/group/list", 1);

        // the toolbar's filter button opens the drawer
        final DrawerLayout drawer = (DrawerLayout) page.findViewById(R.id.mainUi);
        page.findViewById(R.id.itemAction).performClick();
        settle(drawer);
        // Gravity.END: the filter drawer opens from the end side of the page.
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        View filter = page.findViewById(R.id.filterContainer);
        assertTrue(clickRowWithText(filter.findViewById(R.id.cardFollowStatus), app().getString(R.string.customer_follow_status_done)));
        // Tapping the region label fills moreList with the first level of regions.
        filter.findViewById(R.id.regionLabel).findViewById(R.id.subContainer).performClick();
        final View more = filter.findViewById(R.id.moreList);
        // Retried because the province rows show in moreList only after the region label's click
        // has been handled; clickRowWithText returns false until a visible row shows the text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clickRowWithText(more, "广东省");
            }
        });
        // After the province tap, the same moreList shows that province's cities.
        assertTrue(clickRowWithText(more, "广州市"));
        idleFor(1000);
        // Counting the searches sent so far lets the lines below pick the one sent by confirm,
        // whatever the paging sent earlier.
        int before = requests(CUSTOMER + "/search").size();
        filter.findViewById(R.id.itemConfirm).performClick();
        StandInServer.Request r = waitForRequests(CUSTOMER + "/search", before + 1).get(before);
        // The confirmed query carries the follow status and both region levels chosen above.
        assertEquals("1", r.get("follow_status"));
        assertEquals("2", r.get("region_l1"));
        assertEquals("38", r.get("region_l2"));
        // followed customers of Hangzhou: 0, 1, 13 (17 is not followed)
        waitForRows(page, R.id.searchRecycler, 3);
        screenshot(page, "customer-list-filtered");

        // clear filter and confirm: everyone again
        page.findViewById(R.id.itemAction).performClick();
        settle(drawer);
        filter.findViewById(R.id.clearFilter).performClick();
        filter.findViewById(R.id.itemConfirm).performClick();
        // Index before + 1 is the search sent by the second confirm, after the filter was cleared.
        r = waitForRequests(CUSTOMER + "/search", before + 2).get(before + 1);
        // With the filter cleared, follow_status goes back to 0 and no region level is sent.
        assertEquals("0", r.get("follow_status"));
        assertNull(r.get("region_l1"));
        // Back to a full first page of 15 rows.
        waitForRows(page, R.id.searchRecycler, 15);
    }

    /** The distribution page, once its first table (order status, five rows) is shown. */
    private static Activity openDistribution() throws Exception {
        ActivityUtils.startSlidrContactActivity(app(), ActivityUtils.FrwBusType.raw_slidr_plugin_customer_distribute, null, newTask());
        final Activity page = next();
        final RecyclerView table = (RecyclerView) page.findViewById(R.id.cardDetail).findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getAdapter().getItemCount() == 5;
            }
        });
        return page;
    }

    @Test
    public void distributionShowsPieAndTablePerTabAndOpensFilteredList() throws Exception {
        final Activity page = openDistribution();
        final RecyclerView table = (RecyclerView) page.findViewById(R.id.cardDetail).findViewById(R.id.recycler);
        // Idles 1.5 s so the pie has its data set before its entries are counted.
        idleFor(1500);
        PieChart pie = (PieChart) page.findViewById(R.id.pieChart);
        assertEquals(4, pie.getData().getDataSet().getEntryCount());
        assertEquals(app().getString(R.string.customer_order_status_not_place), rowText(table, 1, R.id.itemName));
        screenshot(page, "customer-distribution");

        // Choosing the money tab fills the same pie and table with amount bands; the 500 ms idle
        // lets both redraw.
        assertTrue(clickRowWithText(page.findViewById(R.id.cardSelecter), app().getString(R.string.distribute_card_selector_order_money)));
        idleFor(500);
        assertEquals(4, pie.getData().getDataSet().getEntryCount());
        // With the stored amounts the first band is 0-250; amountsOverTenThousandShowTheirOwnBands
        // shows how a larger amount changes it.
        assertEquals("0-250", rowText(table, 1, R.id.itemName));

        // a shorter table after a longer one: the follow tab's two rows
        assertTrue(clickRowWithText(page.findViewById(R.id.cardSelecter), app().getString(R.string.distribute_card_selector_subscibe)));
        idleFor(500);
        // The table is reused between tabs: the count falling from five to three shows that no
        // rows of the longer table are left behind.
        assertEquals(3, table.getAdapter().getItemCount());
        assertEquals("已关注", rowText(table, 1, R.id.itemName));

        assertTrue(clickRowWithText(page.findViewById(R.id.cardSelecter), app().getString(R.string.distribute_card_selector_location)));
        idleFor(500);
        assertEquals("广东省", rowText(table, 1, R.id.itemName));
        assertEquals("7", rowText(table, 1, R.id.itemValue));
        assertEquals(5, table.getAdapter().getItemCount());
        // Position 4 is read through the adapter's getItem, which works whether or not that row is
        // laid out on screen.
        assertEquals("其他", ((com.baidu.clouda.mobile.bundle.customer.entity.CustomerDistributeEntity)
                ((com.baidu.clouda.mobile.bundle.customer.adapter.CustomerDistributeRecyclerAdapter) table.getAdapter())
                        .getItem(4)).name);
        // Tapping the province row's name opens the customer list filtered to that region; its
        // extra_data JSON carries the region as regionL1.
        table.getLayoutManager().findViewByPosition(1).findViewById(R.id.itemName).performClick();
        Activity list = next();
        assertEquals(new JSONObject(list.getIntent().getStringExtra("extra_data")).getInt("regionL1"), 2);
    }

    @Test
    public void amountsOverTenThousandShowTheirOwnBands() throws Exception {
        // the best customer has paid 15000 yuan
        StandInServer.get().store.getJSONArray("orders").getJSONObject(0).put("total_amount", "1500000");
        final Activity page = openDistribution();
        final RecyclerView table = (RecyclerView) page.findViewById(R.id.cardDetail).findViewById(R.id.recycler);
        assertTrue(clickRowWithText(page.findViewById(R.id.cardSelecter), app().getString(R.string.distribute_card_selector_order_money)));
        idleFor(500);
        // With this amount the first band reads 0-25000 instead of the 0-250 of the stored data.
        assertEquals("0-25000", rowText(table, 1, R.id.itemName));
    }
}
