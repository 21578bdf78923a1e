/*
 * Implements RecyclerView add and remove animations in two phases. animateRemove and animateAdd
 * only queue holders, runPendingAnimations hands each one to the subclass, and a running holder
 * stays in mRemoveAnimations or mAddAnimations until its Default listener removes it. isRunning
 * reads all four lists, and dispatchAnimationsFinished fires when every list is empty. Moves and
 * changes report finished at once and return false, so they never wait for runPendingAnimations.
 */
package com.baidu.clouda.mobile.bundle.order.animator;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项增删动画基类：子类在 animateRemoveImpl / animateAddImpl 里启动动画并把 holder 放进
 * mRemoveAnimations / mAddAnimations，动画结束时用 DefaultRemoveVpaListener / DefaultAddVpaListener
 * 还原视图并通知列表。移动和内容变化不做动画，直接完成。
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * Filled between the animate calls and runPendingAnimations. endAnimation can take a holder
     * out before its animation starts.
     */
    private final List<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<RecyclerView.ViewHolder>();
    private final List<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<RecyclerView.ViewHolder>();

    /**
     * A subclass must add each holder it starts. A holder that is never removed keeps isRunning
     * true, and the final finished callback never fires.
     */
    protected List<RecyclerView.ViewHolder> mRemoveAnimations = new ArrayList<RecyclerView.ViewHolder>();
    protected List<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<RecyclerView.ViewHolder>();

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    /**
     * 加入动画开始前的准备，子类可设置起始状态
     */
    protected void preAnimateAdd(RecyclerView.ViewHolder holder) {
        // Resets any alpha, scale or translation left on a recycled view before a subclass sets
        // its own start state.
        clear(holder.itemView);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending earlier work on the same holder first means it is never queued twice.
        endAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // Runs at queue time, before runPendingAnimations, so the start state is already set when
        // the animation begins.
        preAnimateAdd(holder);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // The boolean marks the old holder as true and the new one as false. When both are the
        // same holder it is reported only once.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // All removals are started before any addition.
        for (RecyclerView.ViewHolder holder : mPendingRemovals) {
            animateRemoveImpl(holder);
        }
        mPendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : mPendingAdditions) {
            animateAddImpl(holder);
        }
        mPendingAdditions.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // A queued holder never started, so it is reset and reported finished here. A running
        // holder only has its animation cancelled, which hands it to its listener.
        ViewCompat.animate(holder.itemView).cancel();
        if (mPendingRemovals.remove(holder)) {
            clear(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder)) {
            clear(holder.itemView);
            dispatchAddFinished(holder);
        }
        // Checked after each holder, so ending the last pending item can fire the final callback.
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Iterates over copies because endAnimation removes holders from these lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(mPendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(mPendingAdditions)) {
            endAnimation(holder);
        }
        // Running animations are only cancelled here. Their listeners do the list bookkeeping.
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(mRemoveAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(mAddAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        return !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty()
                || !mRemoveAnimations.isEmpty() || !mAddAnimations.isEmpty();
    }

    /**
     * Called after each list shrinks, so the finished callback fires when the last list becomes
     * empty.
     */
    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * 还原动画改过的视图属性
     */
    private static void clear(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setTranslationY(view, 0);
    }

    protected class DefaultRemoveVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder mViewHolder;

        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(mViewHolder);
        }

        @Override
        public void onAnimationEnd(View view) {
            // Detaches this listener, so a later animation on the same recycled view does not
            // report for this holder.
            ViewCompat.animate(view).setListener(null);
            clear(view);
            dispatchRemoveFinished(mViewHolder);
            // The holder leaves the running list before the check below, otherwise isRunning would
            // still count it.
            mRemoveAnimations.remove(mViewHolder);
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }
    }

    protected class DefaultAddVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder mViewHolder;

        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(mViewHolder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            dispatchAddFinished(mViewHolder);
            mAddAnimations.remove(mViewHolder);
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }
    }
}
