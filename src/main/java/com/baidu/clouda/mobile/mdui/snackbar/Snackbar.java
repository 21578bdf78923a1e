/*
 * Holds the text, line type and display time of one snackbar, set through with() and chained
 * setters that each return the same object, and read back by SnackbarManager. Null inputs are
 * absorbed: a null type keeps SINGLE_LINE and null text becomes empty.
 */
package com.baidu.clouda.mobile.mdui.snackbar;

import android.content.Context;

import com.baidu.clouda.mobile.mdui.snackbar.enums.SnackbarType;

/**
 * A short message shown in a dark bar at the bottom of the current Activity. Describe it with
 * the chained setters and hand it to {@link SnackbarManager#show(Snackbar)}.
 */
public class Snackbar {

    public static final long LENGTH_SHORT = 2000;
    public static final long LENGTH_LONG = 3500;

    private final Context context;
    private CharSequence text = "";
    private SnackbarType type = SnackbarType.SINGLE_LINE;
    private long duration = LENGTH_SHORT;

    private Snackbar(Context context) {
        this.context = context;
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar type(SnackbarType type) {
        if (type != null) {
            this.type = type;
        }
        return this;
    }

    public Snackbar duration(long millis) {
        // The value is not checked here; SnackbarManager treats a negative duration as 0.
        this.duration = millis;
        return this;
    }

    public Snackbar text(int resId) {
        // With a null context the text is empty instead of looked up.
        this.text = context != null ? context.getText(resId) : "";
        return this;
    }

    public Snackbar text(CharSequence text) {
        this.text = text != null ? text : "";
        return this;
    }

    public Context getContext() {
        return context;
    }

    public CharSequence getText() {
        return text;
    }

    public SnackbarType getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }
}
