/*
 * Static helpers shared by the orders and customers tests, all run against StandInServer and the
 * polling calls of AppDriver. signInWithShop writes the current shop into the account data before
 * any screen opens. waitForRows, waitForRefreshDone and waitForRequests poll with waitFor until
 * the page or the server's request log reaches a given state. requests filters that log by path.
 * rowText and clickRowWithText read and tap views the way a user would.
 */
package com.baidu.clouda.mobile.orders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshFrameLayout;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.app;
import static com.baidu.clouda.mobile.AppDriver.idleFor;
import static com.baidu.clouda.mobile.AppDriver.signIn;
import static com.baidu.clouda.mobile.AppDriver.waitFor;

/**
 * Helpers of the orders/customers tests: a signed-in user with a current shop (what picking the
 * shop in the shop list stores), waiting for list rows, and the requests the app sent.
 */
public class OrdersTestSupport {

    /** Signs in and stores the shop as the current one, as the shop list does when it is picked. */
    public static void signInWithShop(String uid, String appId) throws Exception {
        // The login name and display name are built from the uid.
        signIn(uid, "user" + uid, "店主" + uid);
        JSONArray shops = StandInServer.get().store.getJSONArray("shops");
        // Every shop whose app_id matches is saved in turn, so with duplicates the last one saved
        // stays current; with no match nothing is saved.
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            if (shop.getString("app_id").equals(appId)) {
                SimpleZhiDaEntity entity = new SimpleZhiDaEntity();
                entity.app_id = appId;
                entity.sid = shop.getString("sid");
                entity.name = shop.getString("name");
                entity.query = shop.getString("query");
                entity.status = shop.getInt("status");
                // Saved as JSON under TYPE_ZHIDA_DATA; OrderListTest checks that the sid stored
                // here goes out with the order list request.
                ZhiDaHelper.saveAccountData(app(), AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA,
                        ZhiDaHelper.transformEntityToJson(entity));
            }
        }
    }

    /** Waits until the list in the activity holds exactly count rows. */
    public static RecyclerView waitForRows(final Activity activity, final int listId, final int count)
            throws Exception {
        Callable<Boolean> rows = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(listId);
                // The null checks cover a page whose list or adapter is not set yet; the count has
                // to match exactly, so more rows than count keeps the wait going.
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        };
        waitFor(rows);
        // a load still on its way may change the rows again
        Thread.sleep(300);
        idleFor(1000);
        waitFor(rows);
        return (RecyclerView) activity.findViewById(listId);
    }

    /** Waits until the page's pull-to-refresh has finished its load. */
    public static void waitForRefreshDone(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No null check: the page needs a swipeRefreshLayout view, or the wait fails with
                // an exception.
                return !((PullToRefreshFrameLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
            }
        });
        // Idles half a second so the rows of the finished load are bound before they are read.
        idleFor(500);
    }

    /** Waits until the app has sent n requests to the path, and returns them, oldest first. */
    public static List<StandInServer.Request> waitForRequests(final String path, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least n rather than exactly n, so extra requests do not stall the wait;
                // callers index the returned list.
                return requests(path).size() >= n;
            }
        });
        return requests(path);
    }

    public static List<StandInServer.Request> requests(String path) {
        List<StandInServer.Request> list = new ArrayList<StandInServer.Request>();
        // The log is copied while holding the server's monitor, so the loop does not run while
        // other code holding the same lock changes the list.
        synchronized (StandInServer.get()) {
            for (StandInServer.Request r : StandInServer.get().requests) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        // A fresh list, so later requests do not change one the caller already holds.
        return list;
    }

    /** Scrolls the list to its last row and lets the scroll settle, as a fling to the end does. */
    public static void scrollToBottom(RecyclerView list) {
        // For an empty adapter the target position is -1; the 3 s idle lets the scroll finish and
        // the list ask for its next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(3000);
    }

    /** The text of a view in the row at the adapter position. */
    public static String rowText(RecyclerView list, int position, int viewId) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // Returns null for a row that is not laid out, for example one scrolled off screen.
        return row == null ? null : String.valueOf(((android.widget.TextView) row.findViewById(viewId)).getText());
    }

    /**
     * Clicks the innermost clickable view under root that carries a tag and shows the text, as a
     * tap on that row, chip or tab does.
     */
    public static boolean clickRowWithText(View root, String text) {
        // Children are tried first, so the deepest qualifying view is clicked rather than an outer
        // container that also holds the text.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickRowWithText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // A view qualifies only if it has a click listener, a tag and is shown on screen.
        if (root.hasOnClickListeners() && root.getTag() != null && root.isShown()) {
            java.util.ArrayList<View> found = new java.util.ArrayList<View>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                if (v instanceof android.widget.TextView
                        && text.equals(String.valueOf(((android.widget.TextView) v).getText()))) {
                    root.performClick();
                    // Idles so the work of the click runs before the method returns.
                    com.baidu.clouda.mobile.AppDriver.idle();
                    return true;
                }
            }
        }
        // Returning false lets callers retry inside waitFor until the row shows.
        return false;
    }

    public static void clearStartedActivities() {
        Shadows.shadowOf(app()).clearNextStartedActivities();
    }
}
