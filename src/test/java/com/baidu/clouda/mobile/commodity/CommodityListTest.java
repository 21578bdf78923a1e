package com.baidu.clouda.mobile.commodity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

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

/**
 * Commodity home (the workbench plugin's page): the list of all items, the listed/delisted tabs
 * and paging.
 */
@RunWith(RobolectricTestRunner.class)
public class CommodityListTest {

    @Before
    public void setUp() throws Exception {
        server();
        signInWithShop();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private Activity openHome() throws Exception {
        ActivityUtils.startSlidrActivity(caller(), "raw_slidr_plugin_commodity", null, null);
        return next();
    }

    @Test
    public void homeListsItemsNewestFirstAndTabsFilterThem() throws Exception {
        Activity home = openHome();
        RecyclerView list = list(home, R.id.commodity_ListRecycler);
        waitFor(itemCount(list, 15));
        screenshot(home, "commodity_home");
        TextView title = (TextView) row(list, 0).findViewById(R.id.commodity_item_property_title);
        assertEquals("正山小种", title.getText().toString());

        home.findViewById(R.string.commodity_item_delist).performClick();
        waitFor(itemCount(list, 2));
        assertEquals("大红袍", ((TextView) row(list, 0).findViewById(R.id.commodity_item_property_title))
                .getText().toString());
    }
}
