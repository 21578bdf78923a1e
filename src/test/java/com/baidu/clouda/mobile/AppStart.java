/*
 * Runs one full cold start and saves a screenshot of each screen. It starts the server, launches
 * StartActivity and then takes each screen in turn with next(), acting on it before moving on:
 * clicking the guide, signing in, drawing the gesture, picking a shop. The steps must stay in this
 * order, because each next() picks up the activity that the step before it started. The waits sit
 * where the app moves on from asynchronous work rather than from a click.
 */
package com.baidu.clouda.mobile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;

/**
 * The app's start (README: the start command): launches StartActivity with the real
 * CrmApplication and the server stand-in, lets the app's own code go on through splash, guide,
 * sign-in, gesture setup and shop loading to the shop list and the main page, and writes a PNG of
 * each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CrmApplication.class)
public class AppStart {

    /**
     * Stops the server after every run, so the next test's server() call begins from a fresh one.
     */
    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void start() throws Exception {
        server();
        Activity splash = launch(StartActivity.class);
        screenshot(splash, "01-splash");
        // Lets the splash screen's delayed hand-off run before next() looks for the activity it
        // starts.
        idleFor(2100);

        Activity guide = next();
        screenshot(guide, "02-guide");
        guide.findViewById(R.id.guideStart).performClick();

        Activity signIn = next();
        screenshot(signIn, "03-sign-in");
        signIn("10001", "huajian", "花间掌柜");

        final Activity gesture = next();
        screenshot(gesture, "04-gesture-setup");
        View lockView = gesture.findViewById(R.id.gesturepwd_create_lockview);
        // The same four dots are drawn twice, so that the first entry and its repeat agree.
        drawPattern(lockView, 0, 1, 2, 5);
        drawPattern(lockView, 0, 1, 2, 5);
        // Hands the gesture screen's result back to the waiting sign-in activity, which carries
        // the start on from there.
        deliverResult(signIn, gesture);

        // Shop loading runs after the result is delivered, so this waits until the app has
        // recorded a started activity before next() reads it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        final Activity list = next();
        // Holds the screenshot until the adapter has more than one item, so the picture shows the
        // loaded shops rather than an empty list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView recycler = (RecyclerView) list.findViewById(R.id.listRecycler);
                return recycler != null && recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 1;
            }
        });
        screenshot(list, "05-shop-list");
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.listRecycler);
        View shop = null;
        // Takes the first laid-out row that has a click listener and skips rows that have none. If
        // no row has one, shop stays null and the click below fails the test.
        for (int i = 0; shop == null && i < recycler.getChildCount(); i++) {
            shop = recycler.getChildAt(i).hasOnClickListeners() ? recycler.getChildAt(i) : null;
        }
        shop.performClick();
        // Runs the work the click queued, so that next() finds the main page.
        idle();

        Activity main = next();
        screenshot(main, "06-main");
    }
}
