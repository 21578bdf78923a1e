/*
 * Exercises the commodity tag (group) pages reached from the home's tag icon: listing, adding, a
 * taken name, renaming, deleting and opening a tag's items. The add, modify and delete forms are
 * separate activities. Each one is filled in, waited on until it finishes, and its result is
 * handed back to the tag list with deliverResult, as the framework would. Assertions check the
 * rows shown and the server side, either the request log or the store's commodity_tags array,
 * which starts with three tags.
 */
package com.baidu.clouda.mobile.commodity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ActivityUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.commodity.CommodityPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Commodity groups (tags) from the home's tag icon: adding, renaming and deleting one, a taken name, a group's items. */
@RunWith(RobolectricTestRunner.class)
public class CommodityTagTest {

    /**
     * Assigned anew in setUp, so each test starts from the seeded three tags.
     */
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

    private Activity openTags() throws Exception {
        ActivityUtils.startSlidrActivity(caller(), "raw_slidr_plugin_commodity", null, null);
        Activity home = next();
        // The home must finish its first load before its tag icon is used.
        waitFor(itemCount(list(home, R.id.commodity_ListRecycler), 15));
        home.findViewById(R.id.commodity_item_tag).performClick();
        return next();
    }

    private Activity addTag(Activity tags, String name) throws Exception {
        tags.findViewById(R.id.commodity_tag_add_layout).performClick();
        // The add form opens as its own activity, which next() returns.
        final Activity dialog = next();
        ((EditText) dialog.findViewById(R.id.commodity_tag_modity_input_txt)).setText(name);
        dialog.findViewById(R.id.commodity_tag_modify_btn_confirm).performClick();
        // The form finishes only after its confirm went through, so its result is delivered only
        // after that.
        waitFor(() -> dialog.isFinishing());
        deliverResult(tags, dialog);
        return dialog;
    }

    @Test
    public void addedTagIsSavedUnderTheShopAndListed() throws Exception {
        Activity tags = openTags();
        RecyclerView list = list(tags, R.id.commodity_tag_listview);
        // Three tags are seeded in the store, and the first is the one checked below.
        waitFor(itemCount(list, 3));
        assertEquals("绿茶", text(row(list, 0), R.id.commodity_tag_title));
        assertEquals("3件商品", text(row(list, 0), R.id.commodity_tag_count));

        addTag(tags, "花茶");
        waitFor(itemCount(list, 4));
        screenshot(tags, "commodity_tags");
        assertEquals("花茶", text(row(list, 3), R.id.commodity_tag_title));
        JSONObject sent = null;
        // Scans every recorded request and keeps the last tag.item.add. Its data parameter is a
        // JSON array whose first entry is the new tag.
        for (StandInServer.Request r : server.requests) {
            if ("tag.item.add".equals(r.get("method_name"))) {
                sent = new JSONArray(r.get("data")).getJSONObject(0);
            }
        }
        // A tag added from this page goes out as top level, with parent_tag_id 0.
        assertEquals(0, sent.getLong("parent_tag_id"));
        assertEquals("花茶", sent.getString("tag_name"));
    }

    @Test
    public void takenNameIsRefusedWithAWarning() throws Exception {
        Activity tags = openTags();
        RecyclerView list = list(tags, R.id.commodity_tag_listview);
        waitFor(itemCount(list, 3));
        addTag(tags, "绿茶");
        // The refusal shows as a dialog text, and the store still holds exactly three tags.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分组名称已存在"));
        assertEquals(3, server.store.getJSONArray("commodity_tags").length());
    }

    @Test
    public void tappingATagListsItsItems() throws Exception {
        Activity tags = openTags();
        RecyclerView list = list(tags, R.id.commodity_tag_listview);
        waitFor(itemCount(list, 3));
        row(list, 0).performClick();
        Activity items = next();
        RecyclerView goods = list(items, R.id.commodity_ListRecycler);
        waitFor(itemCount(goods, 3));
        // Opening a tag lists its items through the universalsku request filtered by tag_id.
        assertEquals("1", server.lastRequest("/rest/crm/universalsku").get("tag_id"));
        assertEquals("铁观音", text(row(goods, 0), R.id.commodity_item_property_title));
    }
    /** Picks an entry of the long-press menu (0 modify, 1 delete). */
    private static void pickMenu(int position) {
        // The long-press menu is a ListView inside the latest dialog.
        android.widget.ListView menu = (android.widget.ListView) ShadowDialog.getLatestDialog().getWindow()
                .getDecorView().findViewById(R.id.bd_im_quickmsg_item_longclick_list);
        // performItemClick needs a row view, so one is built from the adapter; the position also
        // serves as the item id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
    }

    @Test
    public void tagIsRenamedThenDeleted() throws Exception {
        final Activity tags = openTags();
        final RecyclerView list = list(tags, R.id.commodity_tag_listview);
        waitFor(itemCount(list, 3));
        addTag(tags, "花茶");
        waitFor(itemCount(list, 4));

        // The tag added above is last, so it sits at row 3.
        row(list, 3).performLongClick();
        pickMenu(0);
        final Activity modify = next();
        ((EditText) modify.findViewById(R.id.commodity_tag_modity_input_txt)).setText("茉莉花茶");
        modify.findViewById(R.id.commodity_tag_modify_btn_confirm).performClick();
        // Waits for the form to finish before passing its result back, as in addTag.
        waitFor(() -> modify.isFinishing());
        deliverResult(tags, modify);
        waitFor(() -> "茉莉花茶".equals(text(row(list, 3), R.id.commodity_tag_title)));
        JSONArray stored = server.store.getJSONArray("commodity_tags");
        // The rename changes the last stored entry in place rather than adding one.
        assertEquals("茉莉花茶", stored.getJSONObject(stored.length() - 1).getString("tag_name"));

        row(list, 3).performLongClick();
        pickMenu(1);
        final Activity delete = next();
        // Confirms the delete in its own confirmation activity.
        delete.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> delete.isFinishing());
        deliverResult(tags, delete);
        waitFor(itemCount(list, 3));
        // Both the list and the store are back to three, so the added tag is gone.
        assertEquals(3, server.store.getJSONArray("commodity_tags").length());
    }
}
