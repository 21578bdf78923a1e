/*
 * Wraps an Activity's window content in a SlidrPanel that turns an edge drag into finishing the
 * Activity. attach() takes the decor view's first child, gives it an opaque background and makes
 * the window background transparent. It then moves the child into the panel and puts the panel at
 * index 0 of the decor. A second attach() finds the panel already in place and returns its
 * existing handle.
 */
package com.baidu.clouda.mobile.mdui.transition.slidr;

import com.baidu.clouda.mobile.crm.R;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrConfig;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrInterface;

/**
 * Slide-to-close for an Activity. attach() (after setContentView) moves the window's content into
 * a {@link SlidrPanel}; a drag from the configured edge moves the screen aside over a fading scrim,
 * and a release past the distance threshold (or a fast flick) finishes the Activity. For the
 * screen below to show through, the Activity's theme should have a translucent window.
 */
public final class Slidr {

    private Slidr() {
    }

    public static SlidrInterface attach(final Activity activity, SlidrConfig config) {
        // A null config falls back to the builder defaults: left edge, a start anywhere on the
        // screen, no status-bar colouring.
        if (config == null) {
            config = new SlidrConfig.Builder().build();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content instanceof SlidrPanel) {
            return ((SlidrPanel) content).getSlidrInterface();
        }
        // The content takes a copy of the window background, or white, before the window turns
        // transparent, so it stays opaque while the strip it uncovers shows the screen beneath.
        if (content != null && content.getBackground() == null) {
            Drawable windowBg = decor.getBackground();
            content.setBackgroundDrawable(windowBg != null ? windowBg.getConstantState() != null
                    ? windowBg.getConstantState().newDrawable() : windowBg
                    : new ColorDrawable(Color.WHITE));
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        SlidrPanel panel = new SlidrPanel(activity, config, new SlidrPanel.Callback() {
            @Override
            public void onClosed() {
                // The isFinishing check stops a second close from finishing again; the zero
                // transition keeps a system exit animation from playing after the slide has
                // already moved the screen away.
                if (!activity.isFinishing()) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        panel.setId(R.id.slidable_panel);
        if (content != null) {
            decor.removeView(content);
            panel.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        decor.addView(panel, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return panel.getSlidrInterface();
    }
}
