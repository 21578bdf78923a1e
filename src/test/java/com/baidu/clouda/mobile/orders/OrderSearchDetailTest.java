/*
 * Robolectric tests of order search and order detail against StandInServer, signed in as user
 * 10001 with shop 1001. submit types a keyword and sends the search editor action, and the page
 * answers it with a request to LIST. The tests check that request's order_no, time_range and
 * paging parameters along with the rows or empty message shown. A row click opens the detail,
 * which loads from INFO. The second test opens the detail directly with an unknown id and follows
 * its retry path.
 */
package com.baidu.clouda.mobile.orders;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ActivityUtils;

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
 * Order search from the order list's toolbar (by order number, within or before the last three
 * months, no result), and the order detail it opens (fields, goods, a server error and retry).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchDetailTest {
    private static final String LIST = "/crm/mobile/dev/v1/light/order/2/list";
    private static final String INFO = "/crm/mobile/dev/v1/light/order/info";

    @Before
    public void setUp() throws Exception {
        server();
        signInWithShop("10001", "1001");
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static void submit(Activity page, String keyword) {
        EditText input = (EditText) page.findViewById(R.id.searchParam);
        input.setText(keyword);
        // IME_ACTION_SEARCH acts as the keyboard's search key; the search is started by this
        // action rather than by the typing.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void searchByOrderNumberWithinAndBeforeThreeMonthsThenOpenDetail() throws Exception {
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startSlidrSearchActivity(app(), ActivityUtils.FrwBusType.raw_slidr_plugin_order_search, null, intent);
        final Activity page = next();

        // order 10001 of today: number 201600370037
        submit(page, "0370037");
        RecyclerView list = waitForRows(page, R.id.searchRecycler, 1);
        StandInServer.Request r = requests(LIST).get(0);
        assertEquals("0370037", r.get("order_no"));
        // The default search sends time_range 1, with ps 999 as its page size parameter.
        assertEquals("1", r.get("time_range"));
        assertEquals("999", r.get("ps"));
        assertEquals("201600370037", rowText(list, 0, R.id.itemOrderNo));

        // an order of 120 days ago is not within three months...
        submit(page, "0371517");
        // The second search matches nothing, so the wait is on the empty layout rather than on
        // rows.
        waitForRequests(LIST, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.searchEmptyLayout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("没有找到订单\"0371517\"", ((TextView) page.findViewById(R.id.searchEmptyMsg)).getText().toString());

        // ...but is before them
        page.findViewById(R.id.search_bar_item_popup_button).performClick();
        idle();
        PopupWindow popup = Shadows.shadowOf(app()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView().findViewById(R.id.listView);
        // Position 1 of the popup is the before-three-months choice; getView builds its row
        // directly, so the click does not depend on the popup's list having laid out children.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // Choosing it sends a third search straight away, with time_range 2 and a fixed start
        // date.
        r = waitForRequests(LIST, 3).get(2);
        assertEquals("2", r.get("time_range"));
        assertEquals("20140610", r.get("range_start_time"));
        list = waitForRows(page, R.id.searchRecycler, 1);
        assertEquals("201600371517", rowText(list, 0, R.id.itemOrderNo));

        list.getLayoutManager().findViewByPosition(0).performClick();
        Activity detail = next();
        waitForRequests(INFO, 1);
        // The detail shows two goods rows for this order.
        RecyclerView goods = waitForRows(detail, R.id.orderGoodsList, 2);
        // The detail loads by the order id 10041, not by the order number that was searched.
        assertEquals("10041", requests(INFO).get(0).get("order_id"));
        assertEquals("201600371517", ((TextView) detail.findViewById(R.id.itemOrderNo)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.main_content).getVisibility());
        assertEquals(app().getString(R.string.status_wait_to_pick_up_goods),
                ((TextView) detail.findViewById(R.id.itemOrderStatus)).getText().toString());
        assertEquals(2, goods.getAdapter().getItemCount());
        screenshot(detail, "orders-detail");
    }

    @Test
    public void detailOfAnUnknownOrderShowsRetryAndRetries() throws Exception {
        // An order id the server answers with an error, which sends the page into its retry state.
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("extra_order_detail_id", "404");
        ActivityUtils.startSlidrContactActivity(app(), ActivityUtils.FrwBusType.raw_slidr_plugin_order_detail_list, null, intent);
        final Activity detail = next();
        // On failure the page shows extraContainer and hides main_content, as the next assert
        // checks.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.extraContainer).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, detail.findViewById(R.id.main_content).getVisibility());
        // The retry button causes a second INFO request.
        detail.findViewById(R.id.noDataButton).performClick();
        waitForRequests(INFO, 2);
    }
}
