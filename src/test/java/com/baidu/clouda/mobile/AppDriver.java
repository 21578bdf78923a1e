/*
 * Test helpers that run app screens under Robolectric. launch builds and resumes an activity and
 * then drains the main looper, next launches whatever the app last started, and waitFor polls a
 * condition while moving the looper clock in 20 ms steps. signIn records the new session in
 * StandInServer's store, deliverResult passes a finished activity's result back to its caller, and
 * drawPattern feeds touches to a lock view. findText and screenshot inspect and render the view
 * tree, and most helpers end with idle so posted work runs before the test goes on.
 */
package com.baidu.clouda.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Drives the app under Robolectric the way the system would: starts the activities the app asks
 * for, lets its main looper and background work run, signs in through the sign-in stand-in and
 * writes screenshots.
 */
public class AppDriver {
    /**
     * Screenshots are written here as name.png, relative to the working directory.
     */
    public static final File SCREENS = new File("target/screens");

    /**
     * Starts the server and resets it before handing it to the test.
     */
    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Builds and resumes an activity for the intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must name one explicitly; the
        // cast to T is unchecked.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("activity: " + cls.getSimpleName());
        idle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> cls) throws Exception {
        return launch(new Intent(app(), cls));
    }

    /** The next activity the app started, launched; null if it started none. */
    public static <T extends Activity> T next() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // one started.
        Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : AppDriver.<T>launch(intent);
    }

    public static void idle() {
        // Runs only tasks that are due now; delayed ones wait for idleFor.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds of wall time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // On timeout, every request the server recorded is printed before failing.
                for (StandInServer.Request r : StandInServer.get().requests) {
                    System.out.println("request: " + r.method + " " + r.host + r.path + " " + r.params);
                }
                throw new AssertionError("timed out waiting");
            }
            // Sleeping lets background threads progress, while idleFor moves the paused looper
            // clock by the same 20 ms so delayed main-thread posts fall due in step.
            Thread.sleep(20);
            idleFor(20);
        }
    }

    /** Signs in through the sign-in stand-in; the session is also known to the server stand-in. */
    public static SapiAccount signIn(String uid, String username, String displayname) throws Exception {
        SapiAccount account = SapiAccountManager.getInstance().signIn(uid, username, displayname);
        // The store must already hold a "sessions" array; getJSONArray throws JSONException
        // otherwise.
        StandInServer.get().store.getJSONArray("sessions")
                .put(new JSONObject().put("uid", uid).put("bduss", account.bduss));
        idle();
        return account;
    }

    /** Hands the finished activity's result back to the activity that started it for a result. */
    public static void deliverResult(Activity caller, Activity finished) {
        // The caller must have a pending startActivityForResult; the oldest one is taken and
        // answered with the finished activity's code and intent.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        ShadowActivity shadow = Shadows.shadowOf(finished);
        Shadows.shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Draws a pattern on the lock view: cells are numbered 0-8 row by row. */
    public static void drawPattern(View lockView, int... cells) {
        // Uses the whole view size without padding, so the points match LockPatternView's dot
        // centers only when its padding is zero.
        float cellWidth = lockView.getWidth() / 3f;
        float cellHeight = lockView.getHeight() / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Index to center: column = index % 3, row = index / 3; e.g. 5 gives column 2, row 1,
            // so the point is (2.5 * cellWidth, 1.5 * cellHeight).
            float x = (cells[i] % 3 + 0.5f) * cellWidth;
            float y = (cells[i] / 3 + 0.5f) * cellHeight;
            // Each point is its own event, 10 ms apart, with no historical samples: DOWN for the
            // first, MOVE after, and an UP 5 ms after the last at the same spot.
            lockView.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                lockView.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /** The first view of the tree that shows exactly this text. */
    public static View findText(View view, String text) {
        // Depth-first in child order with an exact match; a null text is compared as "null".
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Falls back to 480x800 when the window has not been laid out; the root is then measured
        // and laid out at exactly that size before drawing.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + file);
        return file;
    }
}
