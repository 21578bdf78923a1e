/*
 * Helpers for the sdks tests. wifi sets a connected active network, find walks a view tree, and
 * animate steps the clock and draws so that drag animations advance. openMainPage signs in the
 * one-shop user and drives the start screen on to the main page, and its callers start the server
 * before they call it.
 */
package com.baidu.clouda.mobile.sdks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.StartActivity;
import com.baidu.clouda.mobile.template.activity.TplGeneralActivity;
import com.baidu.clouda.mobile.utils.InstanceUtils;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static com.baidu.clouda.mobile.AppDriver.*;

/** Helpers shared by the SDK tests. */
class SdksDriver {

    /**
     * A connected WIFI network as a device reports it (Robolectric's default network has no type
     * name, which the voiceprint code reads).
     */
    static void wifi() throws Exception {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    /** The first view of the type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        // The root itself is tested first, so a match at the top wins; children are then searched
        // in index order, the first non-null result ends the search, and null means no view
        // matched.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the activity's animations for about the given time: Robolectric draws no frames, and
     * drag animations (the drawer) move only when drawn.
     */
    static void animate(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        // A view not yet laid out has zero width or height, and createBitmap rejects zero sizes,
        // so each side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Steps of 16 ms, about one frame at 60 fps; for 1000 ms that makes 63 passes (t = 0 to
        // 992), each advancing the clock and then drawing once.
        for (long t = 0; t < millis; t += 16) {
            idleFor(16);
            root.draw(new Canvas(bitmap));
        }
        idle();
    }

    /** The one-shop user (20001) signed in, without the lock: the app's start goes to the main page. */
    static TplGeneralActivity openMainPage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InstanceUtils.getTinyDBInstance(app()).putBoolean("extra_frist_login", true);
        signIn("20001", "hupan", "湖畔老板");
        CrmApplication.getInstance().getLockPatternUtils().setLockEnabled(false);
        launch(StartActivity.class);
        // Waits until the start screen has queued its next activity; peekNextStartedActivity
        // leaves the intent queued, so next() can still take it below.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        idleFor(2100);
        return next();
    }
}
