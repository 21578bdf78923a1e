/*
 * Shows at most one snackbar, kept in static state made of a weak reference to the bar on screen
 * and its pending hide. show moves itself to the main thread, finds the Activity and falls back to
 * a Toast when there is none. Otherwise it dismisses the previous bar, builds a TextView, adds it
 * to the content frame and schedules its slide-out. hide clears the shared state only when it
 * still points at the bar being removed, so a late hide of an older bar does not wipe a newer one.
 */
package com.baidu.clouda.mobile.mdui.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Shows one snackbar at a time: a new one replaces the one on screen. The bar is added to the
 * Activity's content frame, slides up, stays for the snackbar's duration and slides away. When the
 * context leads to no Activity (or the Activity is finishing) the text goes to a Toast instead.
 */
public final class SnackbarManager {

    private static final long SLIDE_MILLIS = 200;
    private static final int BAR_COLOR = 0xFF323232;

    /**
     * All static state is touched only on the main thread, because show reposts itself there.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A weak reference does not keep the bar, or the Activity it belongs to, reachable.
     */
    private static WeakReference<View> current;
    private static Runnable pendingHide;

    private SnackbarManager() {
    }

    public static void show(final Snackbar snackbar) {
        if (snackbar == null) {
            return;
        }
        // Off the main thread, the snackbar appears later, once the posted call runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(snackbar);
                }
            });
            return;
        }
        Context context = snackbar.getContext();
        Activity activity = findActivity(context);
        View contentView = activity != null && !activity.isFinishing()
                ? activity.findViewById(android.R.id.content) : null;
        // If there is no Activity, the Activity is finishing, or the content view is not a
        // FrameLayout, the text goes to a short Toast, whatever the duration and type.
        if (!(contentView instanceof FrameLayout)) {
            if (context != null) {
                Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                        snackbar.getText(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The previous bar is removed without animation.
        dismiss();

        final FrameLayout root = (FrameLayout) contentView;
        final TextView bar = buildBar(activity, snackbar);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(bar, lp);
        current = new WeakReference<View>(bar);

        // The bar stays invisible until it is laid out. In the posted step its height is known, so
        // it can start one height below the edge and slide up.
        bar.setVisibility(View.INVISIBLE);
        bar.post(new Runnable() {
            @Override
            public void run() {
                bar.setTranslationY(bar.getHeight());
                bar.setVisibility(View.VISIBLE);
                bar.animate().translationY(0).setDuration(SLIDE_MILLIS).start();
            }
        });
        pendingHide = new Runnable() {
            @Override
            public void run() {
                hide(bar, true);
            }
        };
        // The delay includes the slide-in. LENGTH_SHORT waits 2000 + 200 = 2200 ms before the
        // slide-out starts.
        MAIN.postDelayed(pendingHide, Math.max(0, snackbar.getDuration()) + SLIDE_MILLIS);
    }

    /** Removes the snackbar on screen, if any, at once. */
    public static void dismiss() {
        if (pendingHide != null) {
            MAIN.removeCallbacks(pendingHide);
            pendingHide = null;
        }
        View view = current != null ? current.get() : null;
        if (view != null) {
            hide(view, false);
        }
        current = null;
    }

    private static void hide(final View bar, boolean animate) {
        // Clears the shared state only when this bar is the current one.
        if (current != null && current.get() == bar) {
            current = null;
            pendingHide = null;
        }
        bar.animate().cancel();
        // A bar with zero height was never laid out, so it is removed without sliding.
        if (!animate || bar.getHeight() == 0) {
            removeFromParent(bar);
            return;
        }
        bar.animate().translationY(bar.getHeight()).setDuration(SLIDE_MILLIS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared because the view's property animator keeps it
                        // for any later animation on the same view.
                        bar.animate().setListener(null);
                        removeFromParent(bar);
                    }
                }).start();
    }

    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static TextView buildBar(Context context, Snackbar snackbar) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView bar = new TextView(context);
        bar.setText(snackbar.getText());
        bar.setTextColor(0xFFFFFFFF);
        bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bar.setBackgroundColor(BAR_COLOR);
        bar.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        bar.setMinHeight((int) (48 * density));
        int h = (int) (24 * density);
        int v = (int) (14 * density);
        bar.setPadding(h, v, h, v);
        // The line limit comes from the type, and longer text is cut with an ellipsis at the end.
        bar.setMaxLines(snackbar.getType().getMaxLines());
        bar.setEllipsize(TextUtils.TruncateAt.END);
        bar.setClickable(true);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(v, true);
            }
        });
        return bar;
    }

    private static Activity findActivity(Context context) {
        // Walks the ContextWrapper chain looking for an Activity. An application context, or any
        // context that is not a wrapper, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
