/*
 * Static helpers shared by the commodity tests: a signed-in user with a saved current shop, a
 * launcher context, and ways to read and act on list rows, dialogs and the category picker. Under
 * Robolectric nothing is laid out by itself, so row() measures and lays out the list on every call
 * before it looks up a view holder. dragToBottom and pickCategory also lay out before they act.
 * Waiting goes through AppDriver's waitFor with Callable conditions such as itemCount, while
 * settle lets real time pass for answers already in flight.
 */
package com.baidu.clouda.mobile.commodity;

import standin.StandInServer;
import com.baidu.clouda.mobile.bundle.commodity.CommodityHelper;
import android.widget.ExpandableListView;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.crm.R;

import java.util.concurrent.Callable;

import static com.baidu.clouda.mobile.AppDriver.*;

/** Test helpers of the commodity area: a signed-in owner of shop 2001, and reading the list rows. */
class CommodityPages {

    /** Signs in 湖畔老板 and makes his shop 2001 the current one, as the shop list does. */
    static void signInWithShop() throws Exception {
        // Signs in first, so the shop saved next belongs to the signed-in account.
        signIn("20001", "hupan", "湖畔老板");
        SimpleZhiDaEntity shop = new SimpleZhiDaEntity();
        shop.app_id = "2001";
        shop.sid = "s2001";
        shop.name = "湖畔茶舍";
        shop.status = 4;
        // Stores the entity as JSON under the account's shop field, which later reads of the
        // current shop use.
        ZhiDaHelper.saveAccountData(app(), AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA,
                ZhiDaHelper.transformEntityToJson(shop));
    }

    /** The workbench activity that opens the plugin pages (any activity context will do). */
    static Activity caller() {
        // Builds and fully sets up a new bare Activity on every call. It only has to be a valid
        // context to start pages from.
        return org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** Lays the list out and returns the row view at a position (null if not laid out). */
    static View row(RecyclerView list, int position) {
        // A fixed, tall exact size lets many rows bind in one pass. A position that does not fit
        // gets no holder, and the method returns null for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // The lookup is by adapter position, so it reflects the adapter's current contents after
        // each layout.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A drag that ends with the list laid out to its last row, as a user's scroll would. */
    static void dragToBottom(RecyclerView list) throws Exception {
        // Lays the list out first, so the scroll-state change below happens on a list that has
        // children.
        row(list, 0);
        // setScrollState is private, so it is reached by reflection. Going from DRAGGING to IDLE
        // runs the scroll listeners' state callbacks as a finished drag would.
        java.lang.reflect.Method setState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        setState.setAccessible(true);
        setState.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        setState.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        // Runs the work that the scroll callbacks posted, such as a page request.
        idle();
    }

    /** Lets network answers already on their way reach the main looper (real time passes). */
    static void settle(long millis) throws Exception {
        // Fixes a wall-clock deadline; waitFor then polls until it has passed, whatever the main
        // looper is doing.
        final long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Taps the button with this text in the dialog shown last. */
    static void tapDialogButton(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Searches the latest dialog's whole view tree for the text. A miss throws an
        // AssertionError that names the button, instead of failing later on a null.
        View button = findText(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
        // Lets the click's posted work run before the caller goes on.
        idle();
    }


    static String text(View row, int id) {
        // Expects the id to name a TextView inside the row; any other view fails with a cast or
        // null error.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    static Callable<Boolean> itemCount(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set only after the page loads, so a null adapter counts as not
                // ready.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        };
    }

    /** Opens the edit page for a new item of the shop, as the app's "add" does. */
    static Activity openNewItem(final StandInServer server, String appId) throws Exception {
        // Null item arguments open the edit page for a new item.
        CommodityHelper.onStartCommodityEditFragment(caller(), appId, null, null, null);
        Activity edit = next();
        // The edit page asks for shop info and app info as it opens. Waiting for both requests and
        // then settling lets their answers arrive before fields are read.
        waitFor(() -> server.lastRequest("/rest/crm/shopapi/shop/mastershopinfo") != null
                && server.lastRequest("/rest/crm/api/getappinfobyopenid") != null);
        settle(1000);
        return edit;
    }

    /** Picks a category on the picker page the edit page opens: group, then the named child. */
    static void pickCategory(Activity edit, int group, String name) throws Exception {
        // The tap target is the label's sub container, not the label itself.
        edit.findViewById(R.id.categoryLabel).findViewById(R.id.subContainer).performClick();
        final Activity category = next();
        final ExpandableListView tree = (ExpandableListView) category.findViewById(R.id.commodity_fragment_listview);
        // Waits until the picker has loaded its two top-level groups.
        waitFor(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 2);
        tree.expandGroup(group);
        // Expands and then lays out the tree, so the child rows exist for findText.
        tree.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        tree.layout(0, 0, 480, 2000);
        ((View) findText(tree, name).getParent()).performClick();
        idle();
        category.findViewById(R.id.itemFinish).performClick();
        idle();
        // Hands the picker's result back to the edit page, as the framework's activity result
        // would.
        deliverResult(edit, category);
    }
}
