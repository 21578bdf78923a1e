/*
 * Robolectric tests for the coupon list as the workbench plugin opens it, with the server's rows
 * for shop 1001 (four coupons) or 1002 (no coupon privilege). openList signs in, starts the page
 * from the application context, launches it with pages.next() and waits until the expected number
 * of rows is visible. Each test then taps a tab or a row action through CouponPages helpers. It
 * checks the rows, toasts, clipboard, started intents and StandInServer's store. Where an action
 * starts another page, that page is launched with pages.next() before it is inspected.
 */
package com.baidu.clouda.mobile.coupon;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.template.activity.TplSlidrContactActivity;
import com.baidu.clouda.mobile.utils.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.app;
import static com.baidu.clouda.mobile.AppDriver.idleFor;
import static com.baidu.clouda.mobile.AppDriver.server;
import static com.baidu.clouda.mobile.coupon.CouponPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The coupon list page as the workbench plugin opens it: tabs, copy link, edit, delete, and a
 * shop without the coupon privilege. The screen is tall enough to show every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CouponListTest {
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

    /** Opens the page the workbench plugin row "@raw_slidr_plugin_coupon" opens. */
    private Activity openList(String appId, final int rows) throws Exception {
        pages.useShop("10001", appId);
        // from the application context, hence a new task
        ActivityUtils.startSlidrActivity(app(), "raw_slidr_plugin_coupon", null,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        final Activity list = pages.next();
        // Zero rows skips the wait; it is used for the shop without privilege, where no row ever
        // appears.
        if (rows > 0) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The wait is on an exact count, so it ends only once the whole list has been
                    // laid out.
                    return texts(list.getWindow().getDecorView(), R.id.coupon_item_property_title).size() == rows;
                }
            });
        }
        return list;
    }

    @Test
    public void tabsFilterTheListByStatus() throws Exception {
        final Activity list = openList("1001", 4);
        View root = list.getWindow().getDecorView();
        // Rows appear in the order the server returns them.
        assertEquals(Arrays.asList("节日红包", "会员专享", "周末特惠", "开业满减"),
                texts(root, R.id.coupon_item_property_title));
        // amounts and lowest spend come in fen
        assertTrue(texts(root, R.id.coupon_item_property_amount).contains("¥10"));
        assertTrue(texts(root, R.id.coupon_item_property_limit).contains("满50元可用"));

        // The tab views carry their string resource id as their view id.
        click(list.findViewById(R.string.coupon_item_valid));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list.getWindow().getDecorView(), R.id.coupon_item_property_title)
                        .equals(Arrays.asList("开业满减"));
            }
        });
        // The valid tab asks the server for status 9, and only one of the four rules is returned.
        assertEquals("9", StandInServer.get().lastRequest(
                "/crm/mobile/zhidahao/v1/marketing/console/rule/list").get("status"));
        // tabs take taps again once the pull header has gone back
        idleFor(1500);

        // The failed tab shows two of the four rows; the fourth row appears in neither tab.
        click(list.findViewById(R.string.coupon_item_failed));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list.getWindow().getDecorView(), R.id.coupon_item_property_title)
                        .equals(Arrays.asList("节日红包", "会员专享"));
            }
        });
    }

    @Test
    public void copiedLinkIsAShortLinkThatLeadsToTheCoupon() throws Exception {
        Activity list = openList("1001", 4);
        // Copying first fetches the short link from the server, so the clipboard fills
        // asynchronously.
        click(inRow(list, "开业满减", R.id.coupon_item_action_copylink_layout));
        final ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clipboard.hasPrimaryClip();
            }
        });
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link itself is used as the failure message.
        assertTrue(link, link.startsWith("http://www.dwz.cn/"));
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());

        // Redirects are turned off so the 302 and its Location header can be read. The second
        // connection follows the redirect to the receive page.
        HttpURLConnection shortLink = (HttpURLConnection) new URL(link).openConnection();
        shortLink.setInstanceFollowRedirects(false);
        assertEquals(302, shortLink.getResponseCode());
        assertEquals("http://crm.example/coupon/recv?rule_id=501", shortLink.getHeaderField("Location"));
        HttpURLConnection target = (HttpURLConnection) new URL(link).openConnection();
        InputStream in = target.getInputStream();
        // The \A delimiter makes Scanner return the whole stream as one token.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("开业满减"));
    }

    @Test
    public void editOpensTheFormFilledInYuanWithItsAbstract() throws Exception {
        Activity list = openList("1001", 4);
        click(inRow(list, "会员专享", R.id.coupon_item_action_edit_layout));
        // Peeking leaves the intent for pages.next(); the rule id travels as the extra_ruleid
        // string.
        Intent intent = Shadows.shadowOf(app()).peekNextStartedActivity();
        assertEquals(TplSlidrContactActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("503", new FrwIntent(intent).getString("extra_ruleid"));

        final Activity form = pages.next();
        // The form fills in after it loads the rule, so the name stays empty until then.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return input(form.findViewById(R.id.nameEdit)).length() > 0;
            }
        });
        assertEquals("会员专享", input(form.findViewById(R.id.nameEdit)));
        // Amounts show in yuan in the form, matching the ¥ figures in the list.
        assertEquals("20", input(form.findViewById(R.id.amountEdit)));
        assertEquals("100", input(form.findViewById(R.id.limitCostEdit)));
        assertEquals("会员到店消费可用", input(form.findViewById(R.id.detailEdit)));
    }

    @Test
    public void deleteAsksThenRemovesTheCoupon() throws Exception {
        final Activity list = openList("1001", 4);
        click(inRow(list, "周末特惠", R.id.coupon_item_action_delete_layout));
        // The dialog's confirm button is found by its text with id 0, which matches any id.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, "确定"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(list.getWindow().getDecorView(), R.id.coupon_item_property_title).contains("周末特惠");
            }
        });
        assertEquals(list.getString(R.string.commodity_item_action_del_success), ShadowToast.getTextOfLatestToast());
        // The rule is removed from StandInServer's store, not just hidden from the list.
        assertNull(rule("502"));
    }

    @Test
    public void shopWithoutPrivilegeSeesNoList() throws Exception {
        final Activity list = openList("1002", 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown is false until the layout and all its ancestors are visible, so the wait
                // ends only once the privilege check has finished.
                return list.findViewById(R.id.priviledgeFailedLayout).isShown();
            }
        });
        assertFalse(list.findViewById(R.id.coupon_list_layout).isShown());
        assertTrue(shows(list, "暂无优惠券权限"));
    }
}
