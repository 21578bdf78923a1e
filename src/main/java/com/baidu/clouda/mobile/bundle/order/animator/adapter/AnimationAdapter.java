/*
 * Wraps another RecyclerView adapter and passes it holder creation, binding, item count and view
 * types, then adds an entrance animation once the wrapped adapter has bound a holder. Subclasses
 * supply the animation either as property Animators or as a ViewPropertyAnimator, and
 * useViewPropertyAnimator chooses which one is used. lastPosition tracks the highest animated
 * position, so with firstOnly set only items shown for the first time animate. Reused holders that
 * skip the animation have their transform properties reset instead.
 */
package com.baidu.clouda.mobile.bundle.order.animator.adapter;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.baidu.clouda.mobile.bundle.order.animator.internal.ViewHelper;

public abstract class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int duration = 300;
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * -1 means nothing has been animated yet, so position 0 passes the position > lastPosition
     * test on its first bind.
     */
    private int lastPosition = -1;
    private boolean firstOnly = true;
    private boolean useViewPropertyAnimator = false;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;


    public AnimationAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped) {
        wrappedAdapter = wrapped;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
        // With firstOnly true and lastPosition at 5, rebinding position 3 skips the animation.
        // With firstOnly false, every bind animates.
        if (!firstOnly || position > lastPosition) {
            if (useViewPropertyAnimator) {
                ViewPropertyAnimator animatorSet = getViewPropertyAnimators(holder.itemView);
                // The base getViewPropertyAnimators returns null, so a subclass that does not
                // override it animates nothing in this mode.
                if (null != animatorSet) {
                    animatorSet.setDuration(duration);
                    animatorSet.setInterpolator(interpolator);
                    animatorSet.start();
                }

            } else {
                for (Animator anim : getAnimators(holder.itemView)) {
                    anim.setDuration(duration).start();
                    anim.setInterpolator(interpolator);
                }
            }

            // items of view type 2 do not advance the last animated position
            if (wrappedAdapter.getItemViewType(position) != 2) {
                lastPosition = position;
            }

        } else {
            // A reused holder can still carry the alpha, scale or other transform of an earlier
            // animation, so it is reset to defaults. In ViewPropertyAnimator mode no reset happens
            // here.
            if (!useViewPropertyAnimator) {
                ViewHelper.clear(holder.itemView);
            }
        }
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int mLastPosition) {
        this.lastPosition = mLastPosition;
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * This writes the same field as setLastPosition. While firstOnly is set, positions at or below
     * start do not animate.
     */
    public void setStartPosition(int start) {
        lastPosition = start;
    }

    //A Boolean indicates whether to animate all of the items, or only the newly added.
    public void setFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    @Override
    public int getItemViewType(final int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    public void setUseViewPropertyAnimator(boolean useViewPropertyAnimator) {
        this.useViewPropertyAnimator = useViewPropertyAnimator;
    }

    protected abstract Animator[] getAnimators(View view);

    /**
     * Returning null makes the ViewPropertyAnimator branch in onBindViewHolder skip the animation.
     */
    protected ViewPropertyAnimator getViewPropertyAnimators(View view) {
        return null;
    }
}
