/*
 * Hosts one MaterialMenuDrawable and drives it with a ValueAnimator that feeds 0..1 into
 * setTransformation. The state field holds the target shape and changes as soon as a morph starts,
 * while the drawable catches up frame by frame. setState cancels any running morph and jumps
 * straight to the shape. The view is registered as the drawable's callback and accepted in
 * verifyDrawable, so invalidateSelf in the drawable redraws this view.
 */
package com.baidu.clouda.mobile.mdui.menu.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view showing a {@link MaterialMenuDrawable}. animatePressedState(state) morphs the icon from
 * the shape it shows to the given one.
 */
public class MaterialMenuView extends View {

    private static final long MORPH_MILLIS = 300;

    private final MaterialMenuDrawable drawable;
    private MaterialMenuDrawable.IconState state = MaterialMenuDrawable.IconState.BURGER;
    private ValueAnimator animator;

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // White strokes 2 dp wide; a density of 3 gives a 6 px stroke.
        drawable = new MaterialMenuDrawable(0xFFFFFFFF, 2 * density);
        drawable.setCallback(this);
        setClickable(true);
    }

    public MaterialMenuDrawable getDrawable() {
        return drawable;
    }

    public MaterialMenuDrawable.IconState getState() {
        return state;
    }

    public void setState(MaterialMenuDrawable.IconState newState) {
        if (animator != null) {
            // Cancelled first so that a late update frame cannot overwrite the shape set next.
            animator.cancel();
        }
        state = newState;
        drawable.setIconState(newState);
    }

    public void animatePressedState(final MaterialMenuDrawable.IconState newState) {
        // A null or unchanged target does nothing, so a repeated tap does not restart the morph.
        if (newState == null || newState == state) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Captured before state is overwritten; if a morph is halfway through, the new one still
        // starts from the whole previous target shape.
        final MaterialMenuDrawable.IconState from = state;
        state = newState;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(MORPH_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                drawable.setTransformation(from, newState, (Float) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40 dp is the preferred size; resolveSize replaces it with an exact spec or caps it at an
        // at-most limit.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the icon by a fifth of the shorter side on every edge, so a 120x120 view draws it
        // within 24..96.
        int pad = Math.min(getWidth(), getHeight()) / 5;
        drawable.setBounds(pad, pad, getWidth() - pad, getHeight() - pad);
        drawable.draw(canvas);
    }
}
