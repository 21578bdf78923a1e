/*
 * Robolectric tests that drive coupon creation end to end against StandInServer. Each test opens
 * the form the way the list toolbar does, fills it through CouponPages helpers, and moves on with
 * the next-step toolbar item or the event that item publishes. It then checks what StandInServer's
 * store holds and what the app shows or starts. The pages must be driven in order (form, stores
 * page, step two, then the list), because each later page exists only once pages.next() launches
 * the intent the earlier page started. setUp starts the server; tearDown destroys every launched
 * page and stops the server.
 */
package com.baidu.clouda.mobile.coupon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.clouda.mobile.AppDriver;
import com.baidu.clouda.mobile.bundle.coupon.CouponHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ActivityUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.app;
import static com.baidu.clouda.mobile.AppDriver.server;
import static com.baidu.clouda.mobile.coupon.CouponPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Creating a coupon in two steps (the form, then stores and usage rules), the form's own checks,
 * and a refusal from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CouponCreateTest {
    /**
     * Collects every activity this test launches so tearDown can destroy them. JUnit builds a new
     * test object for each test, so no list carries over between tests.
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

    /** The form, opened as the list toolbar's "add" opens it. */
    private Activity openForm(String uid, String appId) throws Exception {
        // The shop is saved before the start so the form reads this user and app id. App id 1002
        // is the one the server refuses in refusalFromTheServerIsShown.
        pages.useShop(uid, appId);
        ActivityUtils.startSlidrContactActivity(app(), ActivityUtils.FrwBusType.raw_slidr_plugin_coupon_create,
                null, new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The start call only records an intent; next() is what builds and resumes the form.
        return pages.next();
    }

    private static void next(final Activity form) {
        // When the next-step item is missing or hidden, the event its tap would publish is sent
        // directly instead.
        toolbar(form, R.id.itemNextStep, new Runnable() {
            @Override
            public void run() {
                CouponHelper.publishCouponNextAction(form);
            }
        });
    }

    /**
     * Fills every field that step one checks, top to bottom. The check-type wheel and both
     * calendars open as dialogs, so each tap that opens one is followed by reading the latest
     * dialog.
     */
    private static void fillForm(Activity form, String name) throws Exception {
        type(form.findViewById(R.id.nameEdit), name);
        RecyclerView colors = (RecyclerView) form.findViewById(R.id.colorPicker).findViewById(R.id.subRecycler);
        // The third swatch (index 2) is the one the first test expects to be stored as color003.
        click(colors.getChildAt(2));
        type(form.findViewById(R.id.amountEdit), "15");
        type(form.findViewById(R.id.limitCostEdit), "100");
        // clickSlowly is used because this tap comes right after typing, and taps within half a
        // second of the last one can be dropped.
        clickSlowly(form.findViewById(R.id.checkTypeWheel).findViewById(R.id.subContainer));
        Dialog wheel = ShadowDialog.getLatestDialog();
        // Finishing the wheel without turning it keeps its first entry, which the first test
        // expects as check_type 1.
        clickSlowly(wheel.findViewById(R.id.wheelFinish));
        type(form.findViewById(R.id.totalNumEdit), "500");
        type(form.findViewById(R.id.limitedNumEdit), "2");
        // Both the rule time range and the receive time range start today, so both stored start
        // times equal today() in seconds.
        clickSlowly(form.findViewById(R.id.ruleTimeRangeEdit).findViewById(R.id.startTimeLabel)
                .findViewById(R.id.subContainer));
        pickDay(today());
        clickSlowly(form.findViewById(R.id.timeRangeEdit).findViewById(R.id.startTimeLabel)
                .findViewById(R.id.subContainer));
        pickDay(today());
        type(form.findViewById(R.id.detailEdit), "春季到店使用");
    }

    private static void waitForStart() throws Exception {
        // Success in step one shows up as a started activity. Peeking leaves the intent queued for
        // pages.next() to launch.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
    }

    /**
     * Pages end themselves after setting their result, so the wait is on isFinishing rather than
     * on destruction.
     */
    private static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void createdCouponWithItsStoresShowsInTheList() throws Exception {
        final Activity form = openForm("10001", "1001");
        fillForm(form, "春季满减");
        next(form);
        // The server writes the rule as soon as step one is sent, before any store or usage scope
        // is chosen, so it can be read right away.
        waitForStart();

        // step 1 is kept as entered: fen, lowest spend in fen, the abstract, colour, the day picked
        JSONObject rule = ruleNamed("春季满减");
        // The typed "15" is stored as 1500 (15 × 100) and the typed "100" as 10000.
        assertEquals(1500, rule.getInt("amount"));
        assertEquals(10000, rule.getInt("least_cost_limit"));
        assertEquals("春季到店使用", rule.getString("abstract"));
        assertEquals("color003", rule.getString("tpl_color"));
        assertEquals(1, rule.getInt("check_type"));
        // today() is midnight in milliseconds; dividing by 1000 gives the seconds the server
        // keeps.
        assertEquals(today() / 1000, rule.getLong("rule_enable_time"));
        assertEquals(today() / 1000, rule.getLong("enable_time"));
        // Only the direction of the expiry is checked: it must lie after the present moment.
        assertTrue(rule.getLong("expire_time") > System.currentTimeMillis() / 1000);

        final Activity step2 = pages.next();
        // Half a second passes before the tap, which is the window in which some taps are dropped.
        idleFor(500);
        click(step2.findViewById(R.id.shopLabel).findViewById(R.id.subContainer));
        final Activity stores = pages.next();
        // The stores page loads its three stores from the server; a tap before they arrive would
        // find no row.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(stores.findViewById(R.id.generalRecycler), R.id.itemText).size() == 3;
            }
        });
        // The row that holds the label is tapped, not the label itself.
        click((View) find(stores.findViewById(R.id.generalRecycler), R.id.itemText, "花间小筑南山店").getParent());
        click((View) find(stores.findViewById(R.id.generalRecycler), R.id.itemText, "花间小筑罗湖店").getParent());
        toolbar(stores, R.id.itemFinish, new Runnable() {
            @Override
            public void run() {
                CouponHelper.publishCouponShopAction(stores);
            }
        });
        waitForFinish(stores);
        // Robolectric does not pass results between activities built separately, so the stores
        // page's result is delivered to step two by hand. Only after that does step two show how
        // many stores were picked.
        AppDriver.deliverResult(step2, stores);
        assertTrue(shows(step2, "已选2家门店"));
        // The picked stores are stored under the rule's id, in store order; the unpicked store is
        // absent.
        assertEquals("[\"9001\",\"9003\"]", StandInServer.get().store.getJSONObject("coupon_rule_shops")
                .getJSONArray(rule.getString("id")).toString());

        type(step2.findViewById(R.id.cardShopDetail), "每桌限用一张");
        toolbar(step2, R.id.itemFinish, new Runnable() {
            @Override
            public void run() {
                CouponHelper.publishCouponCommitAction(step2);
            }
        });
        waitForFinish(step2);
        // The same hand delivery returns step two's result to the form, which then finishes.
        AppDriver.deliverResult(form, step2);
        assertTrue(form.isFinishing());
        assertEquals("每桌限用一张", rule.getString("usage_scope"));
        // After commit the rule has status 9, the same status the list's valid tab asks the server
        // for.
        assertEquals(9, rule.getInt("status"));

        // Opening the list last shows the stored 1500 back as ¥15 and 10000 as spend of 100.
        ActivityUtils.startSlidrActivity(app(), "raw_slidr_plugin_coupon", null,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        final Activity list = pages.next();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list.getWindow().getDecorView(), R.id.coupon_item_property_title).contains("春季满减");
            }
        });
        assertEquals("¥15", ((TextView) inRow(list, "春季满减", R.id.coupon_item_property_amount)).getText().toString());
        assertEquals("满100元可用", ((TextView) inRow(list, "春季满减", R.id.coupon_item_property_limit)).getText().toString());
    }

    @Test
    public void formShowsWhatIsWrongAndSendsNothing() throws Exception {
        Activity form = openForm("10001", "1001");
        // Each tap on next shows only the first failing check. The fields are therefore fixed one
        // at a time in the form's check order: name present, no percent sign, amount not zero,
        // check type chosen, total in range, per-person limit in range, receive time chosen.
        next(form);
        assertTrue(shows(form, "请输入名称"));
        type(form.findViewById(R.id.nameEdit), "满100%减");
        next(form);
        assertTrue(shows(form, "名称不能含有%"));
        type(form.findViewById(R.id.nameEdit), "春季满减");
        type(form.findViewById(R.id.amountEdit), "0");
        next(form);
        assertTrue(shows(form, "金额不能为0"));
        type(form.findViewById(R.id.amountEdit), "15");
        next(form);
        assertTrue(shows(form, "请选择核验方式"));
        clickSlowly(form.findViewById(R.id.checkTypeWheel).findViewById(R.id.subContainer));
        clickSlowly(ShadowDialog.getLatestDialog().findViewById(R.id.wheelFinish));
        // 100001 is one above the total's upper bound of 100000.
        type(form.findViewById(R.id.totalNumEdit), "100001");
        next(form);
        assertTrue(shows(form, "发放总量须在1到100000之间"));
        type(form.findViewById(R.id.totalNumEdit), "500");
        // 101 is one above the per-person upper bound of 100.
        type(form.findViewById(R.id.limitedNumEdit), "101");
        next(form);
        assertTrue(shows(form, "每人限领须在1到100之间"));
        type(form.findViewById(R.id.limitedNumEdit), "2");
        next(form);
        assertTrue(shows(form, "请选择领取时间"));
        // None of the failed attempts reached the create endpoint.
        assertNull(StandInServer.get().lastRequest("/crm/mobile/zhidahao/v1/marketing/console/coupon/create"));
    }

    @Test
    public void refusalFromTheServerIsShown() throws Exception {
        final Activity form = openForm("10001", "1002");
        fillForm(form, "春季满减");
        next(form);
        // The refusal reaches the user only as a toast, so the test waits for its text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "没有权限".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Nothing is stored and step two is never started.
        assertNull(ruleNamed("春季满减"));
        assertNull(Shadows.shadowOf(app()).peekNextStartedActivity());
    }

    /**
     * Delegates to AppDriver.idleFor, which a local private static can do without the static
     * import the other files use.
     */
    private static void idleFor(long ms) {
        AppDriver.idleFor(ms);
    }
}
