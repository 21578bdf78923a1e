/*
 * Checks the search page opened from the commodity home's search icon against the local server.
 * The test types a keyword, idles so the work posted by the text change runs, and waits for result
 * rows. It then checks both the keyword sent as the title parameter and the first result. A second
 * keyword that matches nothing yields a single message row.
 */
package com.baidu.clouda.mobile.commodity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.commodity.CommodityPages.*;
import static org.junit.Assert.assertEquals;

/** Search from the commodity home's search icon: typed keyword, results, and the no-result row. */
@RunWith(RobolectricTestRunner.class)
public class CommoditySearchTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        signInWithShop();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void keywordFindsMatchingItemsOrSaysNothingFound() throws Exception {
        ActivityUtils.startSlidrActivity(caller(), "raw_slidr_plugin_commodity", null, null);
        Activity home = next();
        // The home must finish its first load before its search icon is used.
        waitFor(itemCount(list(home, R.id.commodity_ListRecycler), 15));
        home.findViewById(R.id.commodity_item_search).performClick();
        Activity search = next();
        RecyclerView results = list(search, R.id.searchRecycler);
        EditText input = (EditText) search.findViewById(R.id.searchParam);

        input.setText("红");
        // Idles 300 ms of scheduler time so work posted by the text change can run and send the
        // search.
        idleFor(300);
        final RecyclerView found = results;
        // A count of 3 could be reached before item rows bind, so the wait also needs row 0 to
        // hold a title view.
        waitFor(() -> found.getAdapter().getItemCount() == 3
                && row(found, 0).findViewById(R.id.commodity_item_property_title) != null);
        screenshot(search, "commodity_search");
        // The typed keyword is sent as the title parameter of the same list request the home uses.
        assertEquals("红", server.lastRequest("/rest/crm/universalsku").get("title"));
        assertEquals("滇红", text(row(results, 0), R.id.commodity_item_property_title));

        input.setText("咖啡");
        idleFor(300);
        final RecyclerView shown = results;
        // No match still shows one row; it holds a message view instead of an item.
        waitFor(() -> shown.getAdapter().getItemCount() == 1 && row(shown, 0).findViewById(R.id.main_msg) != null);
        assertEquals("在全部中没有找到\"咖啡\"", text(row(results, 0), R.id.main_msg));
    }
}
