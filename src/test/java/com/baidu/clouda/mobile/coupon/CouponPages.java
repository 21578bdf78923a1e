/*
 * Test helpers shared by the coupon tests, all relying on a Robolectric main looper driven through
 * AppDriver. useShop must run before a page starts, because the page reads the saved account and
 * shop. Started intents are launched with next() or launch(), and every launched controller is
 * kept until destroyAll, which also stops the server. The static view helpers walk the view tree
 * depth first and idle after each action, so work the action posted has run before the next
 * assertion. The date and rule helpers read the local calendar and StandInServer's store.
 */
package com.baidu.clouda.mobile.coupon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.clouda.mobile.AppDriver;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.calendar.CalendarDate;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.app;
import static com.baidu.clouda.mobile.AppDriver.idle;

/**
 * Test helpers for the coupon pages: the signed-in user and current shop, activities launched as
 * the app starts them (kept so they can be destroyed after each test, which drops their event
 * subscriptions), and finding and driving views.
 */
class CouponPages {
    /**
     * One controller per launched activity, in launch order; destroyAll works through it from the
     * end.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    /** Signs in and makes the shop the current one, as picking it in the shop list does. */
    void useShop(String uid, String appId) throws Exception {
        // The uid is passed for all three sign-in arguments.
        AppDriver.signIn(uid, uid, uid);
        SimpleZhiDaEntity shop = new SimpleZhiDaEntity();
        shop.app_id = appId;
        // The shop name is derived from the app id, e.g. app id 1001 gives shop1001.
        shop.name = "shop" + appId;
        shop.status = 4;
        ZhiDaHelper.saveAccountData(app(), AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA,
                ZhiDaHelper.transformEntityToJson(shop));
    }

    /** Launches the activity the app started last; null if none. */
    Activity next() throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // launched once; when nothing was started, the result is null.
        Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    Activity launch(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so an intent without one throws
        // here.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be found right away.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        // Idling runs the work the page posted while starting, such as its first request.
        idle();
        return controller.get();
    }

    void destroyAll() {
        // Later pages are destroyed first. Pages that already finished and were destroyed throw
        // when driven again; that is ignored so the rest still get destroyed.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed
            }
        }
        controllers.clear();
        // Stopping the server here means each test's setUp starts a fresh one with fresh data.
        StandInServer.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        AppDriver.waitFor(condition);
    }

    /** Texts of the visible views with the id, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<String>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        // isShown requires the view and every ancestor to be visible, so rows in a hidden layout
        // are skipped.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The view with the id inside the first coupon row whose title is the given one. */
    static View inRow(Activity activity, String title, int id) {
        View row = find(activity.getWindow().getDecorView(), R.id.coupon_item_property_title, title);
        // Climbs from the title label to the nearest ancestor that contains the id. The result is
        // null when the title is not found or no ancestor holds the id.
        while (row != null && row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row == null ? null : row.findViewById(id);
    }

    /** The first view with the id (any id when 0) whose text is the given one. */
    static View find(View view, int id, String text) {
        // An id of 0 matches any id, so text alone decides.
        if ((id == 0 || view.getId() == id) && view instanceof TextView
                && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), 0, text) != null;
    }

    static void click(View view) {
        view.performClick();
        // Idling after each tap runs whatever the tap posted before the caller looks at the
        // result.
        idle();
    }

    /** Some taps are dropped when they come within half a second of the last one. */
    static void clickSlowly(View view) throws Exception {
        // 550 ms clears the half-second window with a 50 ms margin.
        Thread.sleep(550);
        click(view);
    }

    /** Types into the input of a card (CardEdit, CardRichTextEdit). */
    static void type(View card, String text) {
        ((EditText) card.findViewById(R.id.mainEdit)).setText(text);
        // Idling lets text watchers and posted updates run.
        idle();
    }

    static String input(View card) {
        return ((EditText) card.findViewById(R.id.mainEdit)).getText().toString();
    }

    /** The toolbar item when the toolbar is on the page; otherwise the event its tap publishes. */
    static void toolbar(Activity activity, int itemId, Runnable publish) {
        View item = activity.findViewById(itemId);
        // A missing or hidden item means the toolbar is not on this page, so the event is
        // published and the looper idled instead.
        if (item != null && item.isShown()) {
            click(item);
        } else {
            publish.run();
            idle();
        }
    }

    /** Picks the single day in the calendar popup and taps finish. */
    static void pickDay(long dayMillis) throws Exception {
        // The latest dialog is the calendar opened by the caller's previous tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View cell = findDay(dialog.getWindow().getDecorView(), dayMillis);
        click(cell);
        click(dialog.findViewById(R.id.calendarPickerFinish));
    }

    private static View findDay(View view, long dayMillis) {
        // A cell matches only if its tag is a CalendarDate that isNormalDate, falls on the same
        // day and is shown, so cells of other kinds for that day are passed over.
        if (view.getTag() instanceof CalendarDate && ((CalendarDate) view.getTag()).isNormalDate()
                && sameDay(((CalendarDate) view.getTag()).getTime(), dayMillis) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDay(((ViewGroup) view).getChildAt(i), dayMillis);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean sameDay(long a, long b) {
        Calendar x = Calendar.getInstance();
        x.setTimeInMillis(a);
        Calendar y = Calendar.getInstance();
        y.setTimeInMillis(b);
        // Compares year and day of year in the default time zone, so 23:59 and 00:01 on the next
        // day are different days.
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    /** Midnight of today, local time. */
    static long today() {
        Calendar c = Calendar.getInstance();
        // Clearing the four fields keeps the date, e.g. 14:30:12.345 becomes 00:00:00.000 on the
        // same day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The coupon rule kept by the server stand-in, or null. */
    static JSONObject rule(String id) throws Exception {
        // Returns the first rule with that id; a rule without an id makes getString throw.
        JSONArray rules = StandInServer.get().store.getJSONArray("coupon_rules");
        for (int i = 0; i < rules.length(); i++) {
            if (rules.getJSONObject(i).getString("id").equals(id)) {
                return rules.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject ruleNamed(String name) throws Exception {
        JSONArray rules = StandInServer.get().store.getJSONArray("coupon_rules");
        for (int i = 0; i < rules.length(); i++) {
            // optString lets rules without a name be passed over instead of throwing; the first
            // match wins.
            if (rules.getJSONObject(i).optString("name").equals(name)) {
                return rules.getJSONObject(i);
            }
        }
        return null;
    }
}
