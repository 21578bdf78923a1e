/*
 * Robolectric tests for the coupon list that the chat opens, up to the result it hands back. The
 * list is launched from an intent built the way the chat builds its for-result start. Tapping a
 * row starts a confirm dialog, which is itself an activity; pages.next() launches it and its
 * result is passed back to the list by hand. On confirm, the list finishes with a result code and
 * the coupon link in its extras. A shop with no coupons instead shows a button that starts the
 * create page.
 */
package com.baidu.clouda.mobile.coupon;

import android.app.Activity;
import android.content.Intent;

import com.baidu.clouda.mobile.AppDriver;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.template.activity.TplSlidrContactActivity;
import com.baidu.clouda.mobile.utils.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.baidu.clouda.mobile.AppDriver.app;
import static com.baidu.clouda.mobile.AppDriver.server;
import static com.baidu.clouda.mobile.coupon.CouponPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sending a coupon in chat, on the coupon side: the list the chat's "more" panel opens
 * (raw_slidr_im_coupon_list), the confirm dialog, and the result the chat receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CouponImTest {
    /**
     * Every launched activity, so tearDown can destroy them.
     */
    private final CouponPages pages = new CouponPages();

    @Before
    public void setUp() throws Exception {
        server();
    }

    @After
    public void tearDown() {
        pages.destroyAll();
    }

    /** The page as the chat opens it (a slidr third activity, for a result). */
    private Activity openImList() throws Exception {
        // launch is used instead of next() because the test builds this intent itself rather than
        // having the app start it.
        return pages.launch(ActivityUtils.buildIntent(app(), new Intent(),
                ActivityUtils.FrwBusType.raw_slidr_im_coupon_list, null,
                ActivityUtils.FrwBusType.tplSlidrThirdActivity));
    }

    @Test
    public void pickedCouponIsConfirmedAndItsLinkGoesBackToTheChat() throws Exception {
        pages.useShop("10001", "1001");
        final Activity list = openImList();
        // Rows arrive after the server answers; two is the number of coupons this shop can hand
        // out.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list.getWindow().getDecorView(), R.id.coupon_item_property_title).size() == 2;
            }
        });
        // only coupons that can be handed out, and no row actions
        assertEquals(Arrays.asList("周末特惠", "开业满减"),
                texts(list.getWindow().getDecorView(), R.id.coupon_item_property_title));
        // The edit labels do not exist in this list.
        assertTrue(texts(list.getWindow().getDecorView(), R.id.coupon_item_action_edit_tv).isEmpty());

        // cancel keeps the list open
        click(inRow(list, "开业满减", R.id.coupon_item_property_layout));
        // The row tap starts the confirm dialog as an activity.
        Activity dialog = pages.next();
        click(dialog.findViewById(R.id.buttonCancel));
        // Cancel's result is handed back to the list, which must stay open.
        AppDriver.deliverResult(list, dialog);
        assertFalse(list.isFinishing());

        click(inRow(list, "开业满减", R.id.coupon_item_property_layout));
        dialog = pages.next();
        assertTrue(shows(dialog, "发送优惠券"));
        click(dialog.findViewById(R.id.buttonOk));
        // OK's result makes the list finish with a result of its own.
        AppDriver.deliverResult(list, dialog);

        ShadowActivity shadow = Shadows.shadowOf(list);
        assertTrue(list.isFinishing());
        // The chat reads the coupon link from the extra_data string on the list's result intent.
        assertEquals(102, shadow.getResultCode());
        assertEquals("http://crm.example/coupon/recv?rule_id=501",
                shadow.getResultIntent().getStringExtra("extra_data"));
    }

    @Test
    public void emptyListLeadsToCreatingACoupon() throws Exception {
        // Shop 20001/2001 has no coupons on the server.
        pages.useShop("20001", "2001");
        final Activity list = openImList();
        // The empty state appears only after loading, so its button is null until then.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.coupon_empty_add_button) != null;
            }
        });
        click(list.findViewById(R.id.coupon_empty_add_button));
        // The empty button starts the same page the plugin's create action starts, named by the
        // theme extra.
        Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(TplSlidrContactActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("raw_slidr_plugin_coupon_create",
                new FrwIntent(intent).getString(FrwIntent.FrwIntentType.intent_theme_json));
    }
}
