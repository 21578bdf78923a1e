/*
 * Tests the main page against the server, each starting from cleared tables and signed in through
 * MainPage.open. findText searches a view tree pre-order for a TextView with exactly the given
 * text, by default only among shown views. tap climbs from that view to the first ancestor with a
 * click listener, and shows wraps findText as a wait condition. The tests read the figures for
 * shop 2001 and follow the intents that plugin and order taps start. They also change server data
 * and refresh, close the statistics and plugin selectors and check the workbench afterwards, and
 * switch tabs and shops in the title bar.
 */
package com.baidu.clouda.mobile.workbench;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ResHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main page: workbench cards with the shop's figures, the statistics and plugin selectors
 * whose choice the workbench then shows, the title bar, the tabs and the "mine" rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    /**
     * Kept from setUp so a test can change the server's stored data before the app asks again.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        MainPage.clearTables();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    static View findText(View root, String text) {
        return findText(root, text, true);
    }

    static View findText(View root, String text, boolean shown) {
        // When shown is false, hidden views match too, which tap and the mine-tab wait need.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))
                && (!shown || root.isShown())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text, shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text, or the nearest parent that takes taps. */
    static void tap(View root, String text) {
        View view = findText(root, text, false);
        // Stops at the first ancestor with a listener, or at the root. If the text is not found,
        // findText returns null and this loop throws NullPointerException.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(activity.getWindow().getDecorView(), text) != null;
            }
        };
    }

    private static String page(Intent intent) {
        // Each page is named by this extra, which holds the name of the raw resource the page is
        // built from.
        return intent.getStringExtra("intent_theme_json");
    }

    @Test
    public void workbenchShowsShopFiguresPluginsAndOrderStates() throws Exception {
        final Activity main = MainPage.open("20001");
        waitFor(shows(main, "23"));       // uv of shop 2001
        waitFor(shows(main, "61"));       // pv
        assertEquals("民宿", ((TextView) main.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.itemSwitch).getVisibility());
        View plugins = main.findViewById(R.id.pluginCard);
        assertEquals(6, ((RecyclerView) plugins.findViewById(R.id.recycler)).getAdapter().getItemCount());
        View orders = main.findViewById(R.id.orderCard);
        assertEquals(5, ((RecyclerView) orders.findViewById(R.id.recycler)).getAdapter().getItemCount());

        // Each plugin opens its page (one the app has); the order footer opens the order list.
        tap(plugins, "门店上地图");
        // getNextStartedActivity takes each intent off the queue, so the loop reads only the
        // intents its own clicks start.
        assertEquals("raw_slidr_plugin_shop2map_list", page(Shadows.shadowOf(app()).getNextStartedActivity()));
        RecyclerView pluginList = (RecyclerView) plugins.findViewById(R.id.recycler);
        // Only the children bound so far are clicked, and each page they open must name a raw
        // resource the app ships.
        for (int i = 0; i < pluginList.getChildCount(); i++) {
            pluginList.getChildAt(i).performClick();
            idle();
            String opened = page(Shadows.shadowOf(app()).getNextStartedActivity());
            assertTrue(opened, ResHelper.getRawIdByName(app(), opened) > 0);
        }
        tap(orders, "查看全部订单");
        Intent orderList = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals("raw_slidr_plugin_order_list", page(orderList));
        // The footer opens the order list for every pay status.
        assertEquals("全部", orderList.getStringExtra("extra_order_pay_status"));
    }

    @Test
    public void pullToRefreshAsksTheServerAgain() throws Exception {
        final Activity main = MainPage.open("20001");
        waitFor(shows(main, "23"));
        // The stored figures for shop 2001 change after the first load, so 99 and 7 can only come
        // from a new request.
        server.store.getJSONObject("workbench_stats").getJSONObject("2001").put("uv", "99");
        server.store.getJSONObject("workbench_orders").getJSONObject("2001").put("total", "7");
        com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshScrollView refresh =
                (com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshScrollView)
                        main.findViewById(R.id.swipeRefreshLayout);
        idleFor(3000);
        // setRefreshing(true) starts the refresh a pull would start.
        refresh.setRefreshing(true);
        waitFor(shows(main, "99"));
        waitFor(shows(main, "7"));
    }

    @Test
    public void statisticsSelectorChoiceShowsOnWorkbench() throws Exception {
        final Activity main = MainPage.open("20001");
        waitFor(shows(main, "23"));
        tap(main.findViewById(R.id.statisticCard), "添加");
        // The card's add button starts the selector; nextController builds it through setup so
        // close can later take it all the way down.
        ActivityController<Activity> controller = MainPage.nextController();
        final Activity selector = controller.get();
        assertEquals("raw_stat_list_select", page(selector.getIntent()));
        final CheckBox uv = (CheckBox) selector.findViewById(R.id.itemCheckBox11);
        // The box's tag is set once the selector has bound its data, so checked state is read only
        // after that.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uv.getTag() != null;
            }
        });
        assertTrue(uv.isChecked());
        selector.findViewById(R.id.itemLayout11).performClick();   // the row toggles its box
        assertTrue(!uv.isChecked());
        // Closing the selector is what updates the workbench. The wait expects the uv figure 23 to
        // be gone while the pv figure 61 stays.
        MainPage.close(controller);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(main.findViewById(R.id.statisticCard), "23") == null
                        && findText(main.findViewById(R.id.statisticCard), "61") != null;
            }
        });
    }

    @Test
    public void pluginSelectorChoiceShowsOnWorkbench() throws Exception {
        final Activity main = MainPage.open("20001");
        final RecyclerView plugins = (RecyclerView) main.findViewById(R.id.pluginCard).findViewById(R.id.recycler);
        // Six plugins must be loaded first, so the later count of five is a change and not a load
        // still in progress.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plugins.getAdapter().getItemCount() == 6;
            }
        });
        // The "mine" tab's plugin row opens the selector.
        main.findViewById(R.id.tabMine).performClick();
        // The mine tab swaps the containers: mine is shown and the page container is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mineContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pageContainer).getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(main.findViewById(R.id.mineContainer), "我的插件", false) != null;
            }
        });
        tap(main.findViewById(R.id.mineContainer), "我的插件");
        ActivityController<Activity> controller = MainPage.nextController();
        final Activity selector = controller.get();
        assertEquals("raw_plugin_list_select", page(selector.getIntent()));
        final RecyclerView list = (RecyclerView) selector.findViewById(R.id.generalRecycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Six children means every row is bound, so index 4 exists.
                return list.getAdapter() != null && list.getChildCount() == 6;
            }
        });
        list.getChildAt(4).performClick();   // rows in id order: the fifth is the coupon plugin
        idle();
        MainPage.close(controller);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plugins.getAdapter().getItemCount() == 5;
            }
        });
        // With the default shown check, this passes as long as no visible view shows the coupon
        // text.
        assertNull(findText(plugins, "优惠券"));
    }

    @Test
    public void titleBarSwitchesShopAndChatPanes() throws Exception {
        Activity first = MainPage.open("20001");
        waitFor(shows(first, "23"));
        // The tab bar: the IM tab shows the chat/contacts switch in the title bar.
        first.findViewById(R.id.tabIm).performClick();
        // On the IM tab the centre switch takes the title's place; the title is hidden but keeps
        // its space.
        assertEquals(View.VISIBLE, first.findViewById(R.id.itemCenterContent).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.titleLayout).getVisibility());
        first.findViewById(R.id.tabWorkbench).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.titleLayout).getVisibility());

        // With a second shop the switch arrow shows and opens the shop list.
        JSONArray users = server.store.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if ("20001".equals(users.getJSONObject(i).getString("uid"))) {
                users.getJSONObject(i).getJSONArray("shops").put("1001");
            }
        }
        final Activity main = MainPage.open("20001");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.itemSwitch).getVisibility() == View.VISIBLE;
            }
        });
        main.findViewById(R.id.itemSwitch).performClick();
        // The switch arrow opens the shop list page.
        assertEquals("raw_slidr_zhida_list", page(Shadows.shadowOf(app()).getNextStartedActivity()));
    }
}
