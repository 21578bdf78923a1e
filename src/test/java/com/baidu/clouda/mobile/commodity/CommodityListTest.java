/*
 * Drives the commodity home page under Robolectric against a local server whose JSON store the
 * tests read and edit directly. Each test signs in with the shop in setUp and opens the home
 * through the same slidr launcher the app uses. It then waits on the list adapter's item count,
 * taps tabs or row actions, and checks both the rendered rows and what the server recorded. Store
 * edits must be made before openHome, because the first load reads them. The server is stopped
 * after every test, so no server from one test keeps running into the next.
 */
package com.baidu.clouda.mobile.commodity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ActivityUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.commodity.CommodityPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Commodity home (the workbench plugin's page): the list, the listed/delisted tabs, paging, the
 * row actions, and the empty and error states.
 */
@RunWith(RobolectricTestRunner.class)
public class CommodityListTest {

    /**
     * Assigned anew in setUp for every test. Its store holds the data the list renders, and its
     * request log is what the assertions read.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        // Runs before each test, so the home always has a signed-in user and a current shop to
        // query for.
        signInWithShop();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failed ones, so the server that server()
        // started never outlives its test.
        StandInServer.stop();
    }

    private Activity openHome() throws Exception {
        // Starts the plugin page from a throwaway activity context with no extra arguments. next()
        // then returns the activity that this start produced.
        ActivityUtils.startSlidrActivity(caller(), "raw_slidr_plugin_commodity", null, null);
        return next();
    }

    @Test
    public void homeListsItemsNewestFirstAndTabsFilterThem() throws Exception {
        Activity home = openHome();
        RecyclerView list = list(home, R.id.commodity_ListRecycler);
        // Rows are read only once all 15 of the first load are bound. Reading earlier would race
        // the server's answer.
        waitFor(itemCount(list, 15));
        screenshot(home, "commodity_home");
        // row() measures and lays out the list first; without that no view holder would exist
        // under Robolectric.
        View first = row(list, 0);
        assertEquals("正山小种", text(first, R.id.commodity_item_property_title));
        assertEquals("160.00", text(first, R.id.commodity_item_property_current_price));
        assertEquals("25", text(first, R.id.commodity_item_property_stock));

        // Switching to the delisted tab reloads the list from the server, and only two items of
        // the store pass that filter.
        home.findViewById(R.string.commodity_item_delist).performClick();
        waitFor(itemCount(list, 2));
        assertEquals("大红袍", text(row(list, 0), R.id.commodity_item_property_title));
        // The tab's filter travels as the publish_status parameter of the list request, and the
        // test pins the exact value sent.
        assertEquals("301", server.lastRequest("/rest/crm/universalsku").get("publish_status"));
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPage() throws Exception {
        Activity home = openHome();
        final RecyclerView list = list(home, R.id.commodity_ListRecycler);
        waitFor(itemCount(list, 15));
        // Fires the scroll-state callbacks a real drag would, which is what makes the list ask for
        // its next page.
        dragToBottom(list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count of 16 alone is not enough, because row 15 may still be of view type 2.
                // The wait also rejects that type, so it ends only once row 15 is a different kind
                // of row.
                return list.getAdapter().getItemCount() == 16
                        && !(list.getAdapter().getItemViewType(15) == 2);
            }
        });
        // The second page is requested with page=2, and its single item lands after the first 15.
        assertEquals("2", server.lastRequest("/rest/crm/universalsku").get("page"));
        assertEquals("龙井茶", text(row(list, 15), R.id.commodity_item_property_title));
    }

    @Test
    public void delistAndDeleteChangeTheRowAndTheStore() throws Exception {
        Activity home = openHome();
        final RecyclerView list = list(home, R.id.commodity_ListRecycler);
        waitFor(itemCount(list, 15));
        // 正山小种 is listed: the row action delists it, and the row now offers listing.
        row(list, 0).findViewById(R.id.commodity_item_action_listordelist).performClick();
        // The row action only runs after its confirm dialog is answered.
        tapDialogButton("确定");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button's text flips only after the server has answered, so it marks the end
                // of the delist.
                return "上架".equals(text(row(list, 0), R.id.commodity_item_listordelist_btn));
            }
        });
        // Reads the server's store rather than the row, proving the change was persisted. t016 is
        // the item behind row 0.
        assertEquals(0, goods("t016").getInt("publish_status"));

        row(list, 0).findViewById(R.id.commodity_item_action_del).performClick();
        tapDialogButton("确定");
        // Deleting drops the count from 15 to 14, and the next item moves up to row 0.
        waitFor(itemCount(list, 14));
        assertEquals("金骏眉", text(row(list, 0), R.id.commodity_item_property_title));
        assertNull(goods("t016"));
    }

    @Test
    public void emptyTabAndServerErrorShowTheirState() throws Exception {
        // No delisted items: the delisted tab shows its empty row with the add button.
        JSONArray goods = server.store.getJSONArray("commodity_goods");
        // Setting publish_status to 1 on every stored item leaves the delisted tab empty. This
        // must run before openHome, since the first load reads the store.
        for (int i = 0; i < goods.length(); i++) {
            goods.getJSONObject(i).put("publish_status", 1);
        }
        Activity home = openHome();
        RecyclerView list = list(home, R.id.commodity_ListRecycler);
        waitFor(itemCount(list, 15));
        home.findViewById(R.string.commodity_item_delist).performClick();
        // An empty result still shows one row, the empty row, so the wait is for 1 and not 0.
        waitFor(itemCount(list, 1));
        View empty = row(list, 0);
        assertEquals("暂无已下架的商品", text(empty, R.id.commodity_empty_msg));
        empty.findViewById(R.id.commodity_empty_add_button).performClick();
        // The add button starts the edit plugin, and the started intent names its theme in
        // intent_theme_json.
        assertEquals("raw_slidr_plugin_commodity_edit", org.robolectric.Shadows.shadowOf(app())
                .getNextStartedActivity().getStringExtra("intent_theme_json"));

        // The server fails: the list is replaced by the empty row and a toast says so.
        server.store.put("commodity_search_down", true);
        // Idles a second of scheduler time so the delisted tab's load is over before the next tab
        // is tapped.
        idleFor(1000);
        // Tapping the all tab forces a new list request, and that request now meets the failure
        // flag.
        home.findViewById(R.string.commodity_item_all).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for any toast at all; its exact text is checked next.
                return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("服务器繁忙，请稍后再试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After the failed load the list shows the generic empty message, not the delisted tab's
        // one.
        assertEquals("暂无商品", text(row(list, 0), R.id.commodity_empty_msg));
    }

    /**
     * Scans the stored goods for a matching third_id and returns the first match. It returns null
     * when nothing matches, which is how the deletion is checked.
     */
    private org.json.JSONObject goods(String thirdId) throws Exception {
        JSONArray goods = server.store.getJSONArray("commodity_goods");
        for (int i = 0; i < goods.length(); i++) {
            if (thirdId.equals(goods.getJSONObject(i).getString("third_id"))) {
                return goods.getJSONObject(i);
            }
        }
        return null;
    }
}
