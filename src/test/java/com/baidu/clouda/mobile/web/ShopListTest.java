/*
 * Checks the shop-to-map store list against the per-test server. openStoreList starts the list
 * page from a plain host activity, takes the started activity and waits until its recycler has
 * rows. row scrolls to a position and lays the window out again so that row's view exists. The
 * paging test signs in as a shop with more than one page, checks the labels and click state of a
 * reviewing row and a passed row, loads page two by scrolling to the end, and taps a row to open
 * the editor in update mode. The empty test uses a shop with no stores and taps add.
 * UploadShopTest reuses both static helpers.
 */
package com.baidu.clouda.mobile.web;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.shop2map.ShopToMapListEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.zhida.address.ShopAddressHelper;
import com.baidu.clouda.mobile.zhida.address.UploadShopAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.web.WebPages.*;
import static org.junit.Assert.*;

/**
 * The store list the shop-to-map plugin opens: pages of 15 with review-status labels, reviewing
 * rows not editable, a tap opens the editor; an empty list offers "add".
 */
@RunWith(RobolectricTestRunner.class)
public class ShopListTest {

    @Before
    public void setUp() throws Exception {
        server();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Opens the plugin page the way the workbench plugin entry does. */
    static Activity openStoreList() throws Exception {
        ActivityUtils.startSlidrActivity(host(), "raw_slidr_plugin_shop2map_list", null, null);
        final Activity list = next();
        // The wait is on the adapter's item count, not on the activity starting. An empty list
        // must still count at least one item, because emptyListOffersAdd reads the empty view as
        // row 0.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView recycler = find(list, R.id.shop2map_ListRecycler);
                return recycler != null && recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 0;
            }
        });
        layout(list);
        return list;
    }

    static View row(Activity list, int position) {
        RecyclerView recycler = find(list, R.id.shop2map_ListRecycler);
        // findViewByPosition returns only bound rows and gives null for a position off screen, so
        // the row is scrolled into range and laid out first.
        recycler.scrollToPosition(position);
        layout(list);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void listPagesLabelsAndOpensEditor() throws Exception {
        signInWithShop("10001", "1001", "花间小筑鲜花店");
        final Activity list = openStoreList();
        final RecyclerView recycler = find(list, R.id.shop2map_ListRecycler);
        // 15 rows make one full page.
        assertEquals(15, recycler.getAdapter().getItemCount());

        View reviewing = row(list, 2);
        assertEquals("花间小筑珠江新城店", ((TextView) reviewing.findViewById(R.id.shop_name)).getText().toString());
        assertEquals("审核中", ((TextView) reviewing.findViewById(R.id.shop_status)).getText().toString());
        assertEquals(View.GONE, reviewing.findViewById(R.id.shop_edit_img).getVisibility());
        assertFalse(reviewing.isClickable());

        View passed = row(list, 3);
        assertEquals("已通过", ((TextView) passed.findViewById(R.id.shop_status)).getText().toString());
        assertEquals(View.VISIBLE, passed.findViewById(R.id.shop_edit_img).getVisibility());
        assertTrue(passed.isClickable());

        // scrolled to the end: the next page comes after the first
        recycler.smoothScrollToPosition(14);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list);
                return recycler.getAdapter().getItemCount() == 17;
            }
        });
        // The last list request must carry page_idx 2, which shows the two extra rows came from
        // the second page and not from a reload of the first.
        assertEquals("2", StandInServer.get().lastRequest("/lightcmsexternal/lbc").get("page_idx"));

        // Row 3 is the passed, clickable row. Tapping it must start the editor with update true
        // and leave that store in the helper singleton, whose spNo is checked below.
        row(list, 3).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is read once.
        Intent editor = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(UploadShopAddress.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("update", false));
        ShopToMapListEntity.ShopToMapEntity picked = ShopAddressHelper.getInstance(app()).getShopToMapEntity();
        assertEquals("sp100104", picked.spNo);
    }

    @Test
    public void emptyListOffersAdd() throws Exception {
        signInWithShop("20001", "2001", "湖畔小馆");
        Activity list = openStoreList();
        View empty = row(list, 0);
        View add = empty.findViewById(R.id.shop2map_empty_add_button);
        assertNotNull(add);
        add.performClick();
        Intent editor = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(UploadShopAddress.class.getName(), editor.getComponent().getClassName());
        // The default of true makes a missing extra fail, so the add path must pass update false
        // explicitly.
        assertFalse(editor.getBooleanExtra("update", true));
    }
}
