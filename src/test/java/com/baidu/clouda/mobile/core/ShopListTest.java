/*
 * Robolectric tests of the shop list and shop search pages, each run against StandInServer with
 * the extra_frist_login flag set in setUp. routeAfterSignIn signs in and lets a ZhiDaSwitchAgent
 * load the account's shops. It then starts and returns whatever page the agent picks. In this data
 * uid 10001 has more than one page of shops and 30001 has none. Paging is checked through the pn
 * parameter of the site-list request and the positions the adapter reports as inserted. Search is
 * checked through the wd parameter, and picking a row through the next started activity and the
 * shop ZhiDaHelper stores.
 */
package com.baidu.clouda.mobile.core;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.ZhiDaSwitchAgent;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The shop ("zhida") list after sign-in: loading, paging, picking a shop, the empty state, search.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopListTest {

    @Before
    public void setUp() throws Exception {
        server();
        InstanceUtils.getTinyDBInstance(app()).putBoolean("extra_frist_login", true);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Lets the app's own agent load the shops and open the next page, as after sign-in. */
    private Activity routeAfterSignIn(String uid) throws Exception {
        signIn(uid, "user" + uid, "user" + uid);
        final ZhiDaSwitchAgent agent = new ZhiDaSwitchAgent(app(), null);
        agent.doAgentForAccount(com.baidu.clouda.mobile.login.LoginImpl.getSimpleAccountInfo());
        // switchToNextActivity is called only once needToWait reports false, after the agent's
        // loading is done.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !agent.needToWait();
            }
        });
        agent.switchToNextActivity();
        // Returns the activity the agent started, so tests can query its views.
        return next();
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.listRecycler);
    }

    /**
     * Counts adapter items, which include the loading row while a further page is on its way, so
     * the count can exceed the number of shops.
     */
    private static int shopRows(RecyclerView recycler) {
        return recycler.getAdapter().getItemCount();
    }

    @Test
    public void listPagesAndPickingAShopOpensTheMainPage() throws Exception {
        final Activity activity = routeAfterSignIn("10001");
        final RecyclerView recycler = list(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Twenty items mark the full first page in this data.
                return shopRows(recycler) >= 20;
            }
        });
        // Records the start position of every insertion from here on, so the assertion can tell
        // where the new rows went.
        final java.util.List<Integer> inserted = new java.util.ArrayList<Integer>();
        recycler.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        // Scrolling to the last row is what the wait below expects to trigger the request for page
        // 2.
        recycler.smoothScrollToPosition(shopRows(recycler) - 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StandInServer.Request r = StandInServer.get().lastRequest("/crm/mobile/zhidahao/v1/zhida/at/site/list");
                // Page 2 must have been requested (pn=2), and at least 22 items must be present:
                // the 20 shops of page one plus at least two more.
                return "2".equals(r.get("pn")) && shopRows(recycler) >= 22;
            }
        });
        // the loading row went in below the first page's 20 shops
        assertEquals(java.util.Collections.singletonList(20), inserted);

        // Returns to the top so the first shop rows are laid out as children when a clickable row
        // is sought.
        recycler.scrollToPosition(0);
        screenshot(activity, "core-shop-list");
        View row = null;
        // Takes the first laid-out child that has a click listener; children without one are
        // passed over.
        for (int i = 0; row == null && i < recycler.getChildCount(); i++) {
            row = recycler.getChildAt(i).hasOnClickListeners() ? recycler.getChildAt(i) : null;
        }
        row.performClick();
        idle();
        Intent main = Shadows.shadowOf(app()).getNextStartedActivity();
        // Picking a shop must open the general template page and store that shop as the current
        // one; in this data the first clickable row is the shop with app_id 1001.
        assertEquals(ActivityUtils.parseValueForType(ActivityUtils.FrwBusType.tplGeneralActivity),
                main.getComponent().getClassName());
        assertEquals("1001", ZhiDaHelper.getCurrentZhiDaEntity(app()).app_id);
    }

    @Test
    public void userWithoutShopsSeesTheEmptyState() throws Exception {
        Activity activity = routeAfterSignIn("30001");
        View empty = activity.findViewById(R.id.extraContainer);
        // uid 30001 has no shops, so the list shows its empty-state container with the no-site
        // title.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.no_zhida_site_title),
                ((TextView) activity.findViewById(R.id.noDataTitle)).getText().toString());
    }

    @Test
    public void toolbarSearchOpensTheSearchPageAndBackCloses() throws Exception {
        signIn("10001", "huajian", "花间掌柜");
        Activity activity = launch(ActivityUtils.buildIntent(app(), new Intent(),
                ActivityUtils.FrwBusType.raw_slidr_zhida_list, null, ActivityUtils.FrwBusType.tplSlidrActivity));
        activity.findViewById(R.id.itemSearch).performClick();
        idle();
        Intent search = Shadows.shadowOf(app()).getNextStartedActivity();
        // The search button passes the search theme name on under intent_theme_json.
        assertEquals("raw_slidr_zhida_search", search.getStringExtra("intent_theme_json"));
        activity.findViewById(R.id.itemReturn).performClick();
        idle();
        // The return item finishes the list page itself instead of starting another activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFindsShopsByKeyword() throws Exception {
        signIn("10001", "huajian", "花间掌柜");
        Intent intent = ActivityUtils.buildIntent(app(), new Intent(),
                ActivityUtils.FrwBusType.raw_slidr_zhida_search, null, ActivityUtils.FrwBusType.tplSlidrSearchActivity);
        Activity activity = launch(intent);
        ((EditText) activity.findViewById(R.id.searchParam)).setText("茶");
        // Only the keyword is typed and no button is pressed; the wait below expects that alone to
        // start a search.
        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.searchRecycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StandInServer.Request r = StandInServer.get().lastRequest("/crm/mobile/zhidahao/v1/zhida/at/site/list");
                // The request may not have been made yet and the adapter may not be attached,
                // hence both null checks before counting.
                return r != null && recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 0;
            }
        });
        // The keyword must reach the server unchanged in the wd parameter.
        assertEquals("茶", StandInServer.get().lastRequest("/crm/mobile/zhidahao/v1/zhida/at/site/list").get("wd"));
        screenshot(activity, "core-shop-search");
        assertTrue(recycler.getAdapter().getItemCount() >= 1);
    }
}
