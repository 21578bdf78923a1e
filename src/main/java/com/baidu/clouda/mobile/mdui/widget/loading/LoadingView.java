/*
 * Keeps a 36dp RotateProgress ring spinning exactly while this view is visible and attached.
 * setVisibility and onAttachedToWindow both go through syncProgress, which compares the wanted
 * state with progress.isStart() and only calls start or stop when they differ. Detaching stops the
 * ring outright.
 */
package com.baidu.clouda.mobile.mdui.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.widget.progress.RotateProgress;

/**
 * Full-area "loading" state: a turning ring over a short text, centred. The ring turns while the
 * view is visible and stops when it is hidden or detached.
 */
public class LoadingView extends LinearLayout {

    private final RotateProgress progress;
    private final TextView textView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        progress = new RotateProgress(context);
        int size = (int) (36 * density);
        addView(progress, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextColor(0xFF888888);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(R.string.loading_view_text);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (12 * density);
        addView(textView, lp);
    }

    public void setLoadingText(CharSequence text) {
        textView.setText(text);
    }

    private void syncProgress() {
        // Only this view's own visibility flag is read, so a hidden parent does not stop the ring;
        // a null window token means the view is not attached.
        boolean run = getVisibility() == View.VISIBLE && getWindowToken() != null;
        if (run && !progress.isStart()) {
            progress.start();
        } else if (!run && progress.isStart()) {
            progress.stop();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        syncProgress();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        syncProgress();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stop() clears the ring's started flag, so the ring does not resume by itself on
        // reattach; onAttachedToWindow restarts it through syncProgress if this view is still
        // visible.
        if (progress.isStart()) {
            progress.stop();
        }
    }
}
