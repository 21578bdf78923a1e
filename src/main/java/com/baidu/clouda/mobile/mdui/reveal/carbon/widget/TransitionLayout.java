/*
 * Swaps among stacked children with a circular reveal. startTransition chooses which child to clip
 * and animates radius between 0 and the distance from the centre to the farthest corner, and on
 * every frame drawChild clips only that child to the circle. The fields clippedChild, radius,
 * centerX and centerY are written by startTransition and runAnimation and read in drawChild. The
 * end listener clears the clip, applies the visibility changes and records the new currentIndex.
 */
package com.baidu.clouda.mobile.mdui.reveal.carbon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * A FrameLayout that shows one of its children at a time and switches between them with a
 * circular reveal centred on the hotspot view (or the layout centre when there is none).
 * startTransition(Radial, true, ms): the next child grows in a circle over the current one.
 * startTransition(Radial, false, ms): the current child shrinks into the hotspot and the next one
 * is left showing. Starts with the last child showing. With a single child, forward reveals it
 * and backward hides it.
 */
public class TransitionLayout extends FrameLayout {

    public enum TransitionType {
        Radial
    }

    private static final int DEFAULT_DURATION = 500;

    private View hotspot;
    private Animator.AnimatorListener listener;
    private ValueAnimator animator;

    /** The child being clipped to a circle while a transition runs, or null. */
    private View clippedChild;
    private float radius;
    private float centerX;
    private float centerY;
    private final Path clipPath = new Path();
    /**
     * -1 means no child has been chosen yet; the first transition with several children starts
     * from the last child.
     */
    private int currentIndex = -1;

    public TransitionLayout(Context context) {
        super(context);
    }

    public TransitionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHotspot(View view) {
        hotspot = view;
    }

    public void setListener(Animator.AnimatorListener listener) {
        this.listener = listener;
    }

    public void startTransition(TransitionType type, boolean forward) {
        startTransition(type, forward, DEFAULT_DURATION);
    }

    public void startTransition(TransitionType type, final boolean forward, int duration) {
        int count = getChildCount();
        if (animator != null) {
            // end() jumps a running switch to its finish and runs its end actions, so the
            // visibility and index updates are applied before the new switch reads them.
            animator.end();
        }
        if (count == 0) {
            // Nothing to reveal: still report a (zero-length) animation so callers go on.
            runAnimation(ValueAnimator.ofFloat(0f, 1f), 0, null);
            return;
        }
        computeCenter();
        float maxRadius = farthestCorner();
        if (count == 1) {
            // One child: forward reveals it from the hotspot, backward hides it into the hotspot.
            final View only = getChildAt(0);
            only.setVisibility(View.VISIBLE);
            clippedChild = only;
            // The radius is set before the animation starts so the first frame is not drawn at the
            // previous switch's radius.
            radius = forward ? 0f : maxRadius;
            runAnimation(forward ? ValueAnimator.ofFloat(0f, maxRadius) : ValueAnimator.ofFloat(maxRadius, 0f),
                    duration, new Runnable() {
                        @Override
                        public void run() {
                            if (!forward) {
                                only.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
            return;
        }
        // Resets the index when children were added or removed and it no longer fits.
        if (currentIndex < 0 || currentIndex >= count) {
            currentIndex = count - 1;
        }
        final View current = getChildAt(currentIndex);
        // Wraps around: with 3 children and currentIndex 2, the next child is 0.
        final View next = getChildAt((currentIndex + 1) % count);
        next.setVisibility(View.VISIBLE);
        if (forward) {
            // Forward puts the next child on top with a growing circle. Backward puts the current
            // child on top with a shrinking circle, which uncovers the next child beneath it.
            next.bringToFront();
            clippedChild = next;
        } else {
            current.bringToFront();
            clippedChild = current;
        }
        radius = forward ? 0f : maxRadius;
        runAnimation(forward ? ValueAnimator.ofFloat(0f, maxRadius) : ValueAnimator.ofFloat(maxRadius, 0f),
                duration, new Runnable() {
                    @Override
                    public void run() {
                        current.setVisibility(View.INVISIBLE);
                        next.bringToFront();
                        // bringToFront reorders the children, so the index is looked up again
                        // instead of computed by arithmetic.
                        currentIndex = indexOfChild(next);
                    }
                });
    }

    private void runAnimation(ValueAnimator a, int duration, final Runnable onEnd) {
        animator = a;
        // A negative duration is treated as 0.
        animator.setDuration(Math.max(0, duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                radius = (Float) va.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator va) {
                // The clip is cleared before invalidate so the final frame draws unclipped.
                clippedChild = null;
                if (onEnd != null) {
                    onEnd.run();
                }
                invalidate();
            }
        });
        // The external listener is attached to every new animator, including the empty one used
        // when there are no children.
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private void computeCenter() {
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // A hotspot with zero width, such as one not yet laid out, falls back to the layout
        // centre.
        if (hotspot != null && hotspot.getWidth() > 0) {
            int[] mine = new int[2];
            int[] his = new int[2];
            getLocationInWindow(mine);
            hotspot.getLocationInWindow(his);
            // The difference of window positions converts the hotspot centre to this layout's
            // coordinates. A layout at (0,100) and a 20x20 hotspot at (40,140) give a centre of
            // (50,50).
            centerX = his[0] - mine[0] + hotspot.getWidth() / 2f;
            centerY = his[1] - mine[1] + hotspot.getHeight() / 2f;
        }
    }

    private float farthestCorner() {
        // Using the farthest corner makes the full circle cover the whole layout. For a 400x300
        // layout with its centre at (50,50), dx is 350, dy is 250 and the radius is about 430.
        float dx = Math.max(centerX, getWidth() - centerX);
        float dy = Math.max(centerY, getHeight() - centerY);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == clippedChild) {
            int save = canvas.save();
            clipPath.reset();
            clipPath.addCircle(centerX, centerY, Math.max(0f, radius), Path.Direction.CW);
            canvas.clipPath(clipPath);
            boolean result = super.drawChild(canvas, child, drawingTime);
            // Restoring the canvas keeps the circle from clipping the other children.
            canvas.restoreToCount(save);
            return result;
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
