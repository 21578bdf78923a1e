/*
 * Drives the store editor against the server and its stored data. openEditor launches the form
 * with the update flag and waits for any loading dialog to close, and type fills one card's main
 * field. store and lastSave read back the record the server holds and the last save request it
 * received. The add test fills every field, takes the position through ShopAddressMap and the
 * picture through a gallery result, then uploads and checks the stored record and the list. The
 * update test starts from a list row so the helper holds the picked store. The refusal test covers
 * the local check on an empty form and the server's duplicate-name answer. Every test is signed in
 * as shop 1001.
 */
package com.baidu.clouda.mobile.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.wheel.kankan.WheelView;
import com.baidu.clouda.mobile.zhida.address.ShopAddressHelper;
import com.baidu.clouda.mobile.zhida.address.ShopAddressMap;
import com.baidu.clouda.mobile.zhida.address.UploadShopAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static com.baidu.clouda.mobile.web.WebPages.*;
import static org.junit.Assert.*;

/**
 * The store editor: a new store from the form (name, area wheels, address, map position, phone,
 * picture) and an edited one reach the server and show in the list; an incomplete form and a
 * duplicate name are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadShopTest {

    @Before
    public void setUp() throws Exception {
        server();
        signInWithShop("10001", "1001", "花间小筑鲜花店");
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** The editor as the store list opens it. */
    private static Activity openEditor(boolean update) throws Exception {
        final Activity form = launch(new Intent(app(), UploadShopAddress.class).putExtra("update", update));
        // getLatestDialog is null when no dialog has been shown, and the wait accepts that too, so
        // a form that loads without a dialog does not hang.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog loading = ShadowDialog.getLatestDialog();
                return loading == null || !loading.isShowing();
            }
        });
        return form;
    }

    private static void type(Activity form, int cardId, String text) {
        // Each field is a card whose editable text sits under R.id.mainEdit; the card id picks the
        // field.
        View card = find(form, cardId);
        ((EditText) card.findViewById(R.id.mainEdit)).setText(text);
    }

    private static JSONObject store(String name) throws Exception {
        // Matches by exact name over the web_stores array and returns the first match, or null if
        // there is none. The array is read again on each turn, so stores added during the test are
        // found.
        for (int i = 0; i < StandInServer.get().store.getJSONArray("web_stores").length(); i++) {
            JSONObject s = StandInServer.get().store.getJSONArray("web_stores").getJSONObject(i);
            if (name.equals(s.getString("name"))) {
                return s;
            }
        }
        return null;
    }

    /** The last store save (event RY) the app sent. */
    private static StandInServer.Request lastSave() {
        // Every request is scanned and the last one with event RY is kept, so earlier saves are
        // passed over; null means no save was sent.
        StandInServer.Request save = null;
        for (StandInServer.Request r : StandInServer.get().requests) {
            if ("RY".equals(r.get("event"))) {
                save = r;
            }
        }
        return save;
    }

    private static void waitFinished(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void addStoreFromTheForm() throws Exception {
        Activity form = openEditor(false);
        type(form, R.id.nameEdit, "花间小筑新港店");

        // area: the wheels open on 广东省 / 广州市; the district is turned to 海珠区
        tap(find(form, R.id.cityAreaWheel).findViewById(R.id.subContainer));
        // The latest dialog is the area wheels the tap just opened. setCurrentItem(2) on
        // regionView turns the district wheel to its third entry, which the assertion below names.
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.regionView)).setCurrentItem(2);
        tap(wheels.findViewById(R.id.wheelFinish));
        assertEquals("广东省,广州市,海珠区",
                ((TextView) find(form, R.id.cityAreaWheel).findViewById(R.id.subTitle)).getText().toString());

        View address = find(form, R.id.addressSpecEdit);
        ((EditText) address.findViewById(R.id.detailEdit).findViewById(R.id.mainEdit)).setText("新港中路88号");
        type(form, R.id.telEdit, "02012345678");

        // map: the address is placed by the geocoder, the map opens there and its pick comes back
        tap(address.findViewById(R.id.showMapEdit));
        ShadowActivity.IntentForResult mapRequest = Shadows.shadowOf(form).peekNextStartedActivityForResult();
        assertEquals(ShopAddressMap.class.getName(), mapRequest.intent.getComponent().getClassName());
        // The form hands the geocoded point to the map as x for latitude and y for longitude, the
        // same extras ShopAddressMapTest uses.
        assertEquals(23.08379, mapRequest.intent.getDoubleExtra("x", 0), 1e-6);
        assertEquals(113.3172, mapRequest.intent.getDoubleExtra("y", 0), 1e-6);
        // The map runs from the very intent the form started. Its select action runs without a
        // drag, so the point sent back is the geocoded one.
        Activity map = launch(mapRequest.intent);
        ShopAddressHelper.publishGetShopAddress(map);
        idle();
        deliverResult(form, map);

        // picture: picked from the gallery, uploaded, saved under a short link
        tap(find(form, R.id.select_img));
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(form).getNextStartedActivityForResult();
        // The form starts the gallery pick under request code 101, and the result below is
        // delivered on that same intent.
        assertEquals(101, pick.requestCode);
        File photo = new File(app().getCacheDir(), "shop.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A small JPEG written to the cache directory is returned as the result's data Uri, the
        // form a gallery result takes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        Shadows.shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.get().lastRequest("/create.php") != null;
            }
        });
        settle(500);

        // the toolbar's "upload"
        ShopAddressHelper.publishUploadShopAddress(form);
        waitFinished(form);
        assertEquals("门店已添加", ShadowToast.getTextOfLatestToast());
        // A new store is saved without sp_no, while the update test expects one.
        assertNull(lastSave().get("sp_no"));
        JSONObject added = store("花间小筑新港店");
        assertEquals("海珠区", added.getString("district"));
        assertEquals("383", added.getString("district_id"));
        assertEquals("新港中路88号", added.getString("address"));
        // Coordinates are stored as strings with six decimals. They equal the geocoded point
        // because the map was selected without a drag.
        assertEquals("23.083790", added.getString("point_x"));
        assertEquals("113.317200", added.getString("point_y"));
        assertEquals("02012345678", added.getString("telephone"));
        // The picture is kept as a short link rather than the uploaded file's own address.
        assertTrue(added.getString("sp_img").startsWith("http://www.dwz.cn/"));

        // In a freshly opened list, the new store is row 0.
        Activity list = ShopListTest.openStoreList();
        assertEquals("花间小筑新港店",
                ((TextView) ShopListTest.row(list, 0).findViewById(R.id.shop_name)).getText().toString());
    }

    @Test
    public void updateStoreShowsInTheOpenList() throws Exception {
        final Activity list = ShopListTest.openStoreList();
        // The row click queues the editor intent and puts the store in the helper; the form is
        // then launched directly with update true.
        ShopListTest.row(list, 3).performClick();
        Activity form = openEditor(true);
        // Drains the editor intent the row click queued, so no stale intent stays behind.
        Shadows.shadowOf(app()).getNextStartedActivity();
        // In update mode the form is filled from the store the helper holds, here the passed store
        // of row 3.
        assertEquals("花间小筑五羊店", ((EditText) find(form, R.id.nameEdit).findViewById(R.id.mainEdit)).getText().toString());
        type(form, R.id.nameEdit, "花间小筑五羊新城店");

        ShopAddressHelper.publishUploadShopAddress(form);
        waitFinished(form);
        assertEquals("门店已更新", ShadowToast.getTextOfLatestToast());
        assertEquals("sp100104", lastSave().get("sp_no"));
        // After an update the stored record has b_status 2, and the row in the still-open list
        // then shows the reviewing label.
        assertEquals("2", store("花间小筑五羊新城店").getString("b_status"));

        // The list was opened before the save and is not reopened, so this wait shows that it
        // refreshes itself.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = ShopListTest.row(list, 3);
                return "花间小筑五羊新城店".equals(((TextView) row.findViewById(R.id.shop_name)).getText().toString());
            }
        });
        assertEquals("审核中", ((TextView) ShopListTest.row(list, 3).findViewById(R.id.shop_status)).getText().toString());
    }

    @Test
    public void incompleteFormAndDuplicateNameAreRefused() throws Exception {
        Activity form = openEditor(false);
        // An empty form is refused on the device: a snackbar asks for the name, and no RY save is
        // sent.
        ShopAddressHelper.publishUploadShopAddress(form);
        idle();
        assertEquals("请填写门店名称", snackbar(form));
        assertNull(lastSave());

        // an existing store's name: the server refuses it and the form stays open
        final Activity list = ShopListTest.openStoreList();
        ShopListTest.row(list, 1).performClick();
        Activity edit = openEditor(true);
        type(edit, R.id.nameEdit, "花间小筑天河店");
        ShopAddressHelper.publishUploadShopAddress(edit);
        // The toast is awaited because this refusal only arrives with the server's answer.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "更新失败：门店已存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A failed save leaves the form open so the user can change the name.
        assertFalse(edit.isFinishing());
    }
}
