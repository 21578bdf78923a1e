/*
 * RadioGroup that restyles its RadioButton children after inflation and whenever a child is added.
 * updateBackground gives each button a StateListDrawable of two GradientDrawables, outlined in
 * TINT, filled with TINT when checked and transparent otherwise. It also sets a text colour that
 * inverts with the checked state. Corner radii follow the child's place in the row, so the ends
 * are rounded and the inner joins are square.
 */
package com.baidu.clouda.mobile.mdui.button.radiogroup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A horizontal RadioGroup drawn as a segmented control: its RadioButtons lose their circles and
 * become joined segments; the checked one is filled with the tint colour.
 */
public class SegmentedGroup extends RadioGroup {

    private static final int TINT = 0xFF2196F3;

    public SegmentedGroup(Context context) {
        this(context, null);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Restyles once after the XML children are attached.
        updateBackground();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Every button is restyled on each addition, because the button that used to be last
        // becomes a middle one.
        updateBackground();
    }

    /** Styles every RadioButton as a segment: first and last get the rounded outer corners. */
    public void updateBackground() {
        float density = getResources().getDisplayMetrics().density;
        float r = 4 * density;
        // Stroke is at least 1 px: density 1.5 gives 1, density 3 gives 3.
        int stroke = Math.max(1, (int) density);
        // count includes children that are not RadioButtons, so first and last are decided by
        // index among all children.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton)) {
                continue;
            }
            RadioButton button = (RadioButton) child;
            float[] radii;
            // Radii come in x, y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, as setCornerRadii expects; the first child rounds its left corners and the
            // last its right corners.
            if (count == 1) {
                radii = new float[] {r, r, r, r, r, r, r, r};
            } else if (i == 0) {
                radii = new float[] {r, r, 0, 0, 0, 0, r, r};
            } else if (i == count - 1) {
                radii = new float[] {0, 0, r, r, r, r, 0, 0};
            } else {
                radii = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
            }
            StateListDrawable states = new StateListDrawable();
            // The checked entry is added first because StateListDrawable uses the first matching
            // entry, and the empty state set that follows matches everything.
            states.addState(new int[] {android.R.attr.state_checked}, segment(radii, TINT, stroke));
            states.addState(new int[0], segment(radii, Color.TRANSPARENT, stroke));
            button.setBackgroundDrawable(states);
            // An empty StateListDrawable replaces the radio circle, so nothing is drawn there.
            button.setButtonDrawable(new StateListDrawable());
            button.setGravity(android.view.Gravity.CENTER);
            // White text on the filled checked segment; TINT text on unchecked ones.
            button.setTextColor(new ColorStateList(
                    new int[][] {{android.R.attr.state_checked}, {}},
                    new int[] {Color.WHITE, TINT}));
        }
    }

    private static GradientDrawable segment(float[] radii, int fill, int stroke) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadii(radii);
        d.setColor(fill);
        // The same TINT outline in both states keeps the borders of unchecked segments visible.
        d.setStroke(stroke, TINT);
        return d;
    }
}
