/*
 * Static helpers for the web-area tests, built on AppDriver. signInWithShop sets up the account
 * and current shop that the store pages read. tap and settle pace the app's click filter and its
 * background work. find, first, snackbar and layout reach views in an activity's window. None of
 * them keep state of their own.
 */
package com.baidu.clouda.mobile.web;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.template.CrmApplication;

import static com.baidu.clouda.mobile.AppDriver.app;
import static com.baidu.clouda.mobile.AppDriver.signIn;

/** Helpers of the web area's tests: a signed-in user with a chosen shop, view lookups. */
final class WebPages {

    private WebPages() {
    }

    /** Signs in and makes the shop the current one, as picking it in the shop list does. */
    static void signInWithShop(String uid, String appId, String shopName) throws Exception {
        signIn(uid, "user" + uid, "店主" + uid);
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(false);
        SimpleZhiDaEntity shop = new SimpleZhiDaEntity();
        shop.app_id = appId;
        shop.name = shopName;
        shop.status = 4;
        // The shop entity is turned into JSON and saved under TYPE_ZHIDA_DATA in the account data.
        ZhiDaHelper.saveAccountData(app(), AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA,
                ZhiDaHelper.transformEntityToJson(shop));
    }

    /** A plain activity standing for the page the user starts from (the workbench). */
    static Activity host() {
        // setup takes the activity through create, start and resume, so it can start other pages
        // the way a resumed page would.
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A user's tap: the app drops taps closer than 500 ms (WidgetUtils.isFastClick). */
    static void tap(View view) throws Exception {
        // 550 ms is longer than the 500 ms window, so a tap is never dropped, even straight after
        // another click.
        Thread.sleep(550);
        view.performClick();
        com.baidu.clouda.mobile.AppDriver.idle();
    }

    /** Lets background work and the main looper run for a while. */
    static void settle(long millis) throws Exception {
        // Uses wall-clock time. Each turn sleeps 20 ms so background threads can run, then
        // idleFor(20) lets the main looper catch up, so settle(500) takes about 25 turns.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            com.baidu.clouda.mobile.AppDriver.idleFor(20);
        }
    }

    /** The text of the snackbar the page shows (SnackbarUtils), or null. */
    static String snackbar(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The last child of the content frame is taken as the snackbar. On an empty frame
        // getChildAt(-1) returns null, so the result is null, as it is for a child that is not a
        // TextView.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof android.widget.TextView ? ((android.widget.TextView) last).getText().toString() : null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity activity, int id) {
        // The cast is unchecked: a wrong T fails at the caller's assignment with
        // ClassCastException, and a missing id gives null.
        return (T) activity.getWindow().getDecorView().findViewById(id);
    }

    /** The first view of the type under the root, or null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T first(View root, Class<T> type) {
        // Searches pre-order, root first and then children in index order, so the first match from
        // the top of the tree wins.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the window out at a phone's size, so lists bind their rows. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force 480 by 800 whatever the views ask for; lists bind their rows only
        // once they have a height.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
