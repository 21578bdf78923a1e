/*
 * Shared helpers for the personal tests. They sign a user in with the lock off, pass the start
 * page to reach the main page, and tap drawer rows, reading the page key of the intent each tap
 * starts. They also drive the short-password keypad. Callers use openMain first, then drawer on
 * the activity it returns.
 */
package com.baidu.clouda.mobile.personal;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.StartActivity;
import com.baidu.clouda.mobile.utils.InstanceUtils;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static com.baidu.clouda.mobile.AppDriver.*;

/** Reaches the main page and its settings drawer the way a returning user without the lock does. */
final class Personal {

    /**
     * The uid also builds the account name ("u" + uid) and the display name passed to signIn.
     */
    static Activity openMain(String uid) throws Exception {
        InstanceUtils.getTinyDBInstance(app()).putBoolean("extra_frist_login", true);
        signIn(uid, "u" + uid, "用户" + uid);
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(false);
        launch(StartActivity.class);
        // Waits until the start page has started the next page, idles 2.1 s more and returns that
        // page from next().
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        idleFor(2100);
        return next();
    }

    /** Taps a row of the settings drawer; the fast-click guard needs real time between taps. */
    static Intent drawer(Activity main, int rowId) throws Exception {
        Thread.sleep(600);
        // Cleared so the peek below returns only what this tap started, or null if it started
        // nothing.
        Shadows.shadowOf(app()).clearNextStartedActivities();
        main.findViewById(rowId).performClick();
        idle();
        return Shadows.shadowOf(app()).peekNextStartedActivity();
    }

    /**
     * Pages and dialogs carry their page key in this extra, and the tests compare it to tell pages
     * apart.
     */
    static String page(Intent intent) {
        return intent.getStringExtra("intent_theme_json");
    }

    /** Types four digits on the short-password keypad. */
    static void type(Activity activity, String digits) {
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine};
        for (char c : digits.toCharArray()) {
            // Each char maps to its key by its offset from '0', so '7' − '0' = 7 gives R.id.seven;
            // a non-digit indexes outside the array and throws.
            activity.findViewById(keys[c - '0']).performClick();
        }
        // Idles after the digits so the page has handled them before the tip or the result is
        // read.
        idleFor(300);
    }

    static String tip(Activity activity) {
        return String.valueOf(((TextView) activity.findViewById(R.id.tip)).getText());
    }

}
