/*
 * Robolectric test that creates an item on the edit page and then edits it. It picks the category
 * and a group through their own pages and hands a real JPEG back from the picture selector, which
 * the page uploads. After the text fields are typed and the item saved, the server's store must
 * hold its title, group, price, image and tags. The test then reopens the item from the list's
 * edit button, checks the form is filled from the saved data, changes the price and saves again.
 */
package com.baidu.clouda.mobile.commodity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.baidu.clouda.mobile.bundle.commodity.CommodityHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ActivityUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.commodity.CommodityPages.*;
import static org.junit.Assert.assertEquals;

/** Creating an item on the edit page: category picked, a picture uploaded, fields typed, saved. */
@RunWith(RobolectricTestRunner.class)
public class CommodityEditTest {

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

    /**
     * Each form card holds its input as mainEdit, so values are typed into the card's inner
     * EditText.
     */
    private static void type(View card, String value) {
        ((EditText) card.findViewById(R.id.mainEdit)).setText(value);
    }

    @Test
    public void newItemIsSavedWithItsPictureAndValues() throws Exception {
        final Activity edit = openNewItem(server, "2001");
        // Category: the picker page, 食品饮料 > 茶叶, then the toolbar's finish.
        pickCategory(edit, 0, "茶叶");

        // Group: the select page, 绿茶 checked, then finish.
        edit.findViewById(R.id.groupLabel).findViewById(R.id.subContainer).performClick();
        final Activity groups = next();
        RecyclerView groupList = list(groups, R.id.generalRecycler);
        // Waits for the three groups; the first row, checked next, is saved as groupid 101.
        waitFor(itemCount(groupList, 3));
        row(groupList, 0).performClick();
        idle();
        groups.findViewById(R.id.itemFinish).performClick();
        idle();
        // Passes the select page's result back to the edit page, which Robolectric does not do by
        // itself.
        deliverResult(edit, groups);

        // Picture: the selector hands back one file, which is uploaded.
        File picture = new File(app().getCacheDir(), "tea.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        RecyclerView pictures = (RecyclerView) edit.findViewById(R.id.cardPicture).findViewById(R.id.recycler);
        row(pictures, 0).performClick();
        // Clicking the first picture slot starts the selector for a result; the test answers with
        // RESULT_OK and one path under "select_result".
        ShadowActivity.IntentForResult selector = Shadows.shadowOf(edit).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(picture.getAbsolutePath());
        Shadows.shadowOf(edit).receiveResult(selector.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
        // The upload ends when the server's commodity_files holds one entry; the settle then lets
        // the returned URL reach the form before saving.
        waitFor(() -> server.store.getJSONObject("commodity_files").length() == 1);
        settle(1000);

        type(edit.findViewById(R.id.nameEdit), "冻顶乌龙");
        type(edit.findViewById(R.id.contentEdit), "台湾高山茶");
        type(edit.findViewById(R.id.priceEdit), "88.5");
        type(edit.findViewById(R.id.stockEdit), "20");
        screenshot(edit, "commodity_edit");
        edit.findViewById(R.id.saveButton).performClick();
        waitFor(() -> edit.isFinishing());

        JSONArray goods = server.store.getJSONArray("commodity_goods");
        // The newest item is the last one in commodity_goods.
        JSONObject saved = goods.getJSONObject(goods.length() - 1);
        assertEquals("冻顶乌龙", saved.getString("title"));
        assertEquals(101, saved.getInt("groupid"));
        // The typed 88.5 is stored in hundredths: 88.5 × 100 = 8850.
        assertEquals(8850, saved.getJSONArray("sku_list").getJSONObject(0).getLong("price"));
        assertEquals("http://files.example/pic/1.jpg", saved.getJSONArray("images").getJSONObject(0).getString("url"));
        assertEquals(1, saved.getJSONArray("tag_ids").getLong(0));

        // 编辑 on its row in the list: the saved values are in the form, and a change is saved
        int count = goods.length();
        ActivityUtils.startSlidrActivity(caller(), "raw_slidr_plugin_commodity", null, null);
        Activity home = next();
        RecyclerView rows = list(home, R.id.commodity_ListRecycler);
        // The list is expected to show 15 rows, with the new item in the first row.
        waitFor(itemCount(rows, 15));
        assertEquals("冻顶乌龙", text(row(rows, 0), R.id.commodity_item_property_title));
        row(rows, 0).findViewById(R.id.commodity_item_action_edit).performClick();
        final Activity again = next();
        waitFor(() -> "冻顶乌龙".equals(((EditText) again.findViewById(R.id.nameEdit).findViewById(R.id.mainEdit))
                .getText().toString()));
        settle(1000);
        // The stored 8850 comes back as 8850 / 100 with two decimals, "88.50".
        assertEquals("88.50", ((EditText) again.findViewById(R.id.priceEdit).findViewById(R.id.mainEdit)).getText().toString());
        assertEquals("绿茶", text(again.findViewById(R.id.groupLabel), R.id.subTitle));
        RecyclerView shown = (RecyclerView) again.findViewById(R.id.cardPicture).findViewById(R.id.recycler);
        // For the one saved picture the picture list holds two entries.
        assertEquals(2, shown.getAdapter().getItemCount());
        type(again.findViewById(R.id.priceEdit), "99");
        again.findViewById(R.id.saveButton).performClick();
        waitFor(() -> again.isFinishing());
        assertEquals(count, server.store.getJSONArray("commodity_goods").length());
        // saved is the object read from the store before the edit, so 9900 here shows the edit
        // updated that same stored item in place.
        assertEquals(9900, saved.getJSONArray("sku_list").getJSONObject(0).getLong("price"));
        assertEquals("冻顶乌龙", saved.getString("title"));
    }
}
