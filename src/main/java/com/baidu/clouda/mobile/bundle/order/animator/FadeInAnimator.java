/*
 * Fades RecyclerView items out when they are removed and in when they are added, by animating the
 * item view's alpha. Durations come from the item animator's remove and add settings, and each
 * started holder is recorded in the matching animation list.
 */
package com.baidu.clouda.mobile.bundle.order.animator;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FadeInAnimator extends BaseItemAnimator {


    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        ViewCompat.animate(view).alpha(0).setDuration(getRemoveDuration()).setListener(new DefaultRemoveVpaListener(holder)).start();
        // The holder joins mRemoveAnimations only after its fade-out has started.
        mRemoveAnimations.add(holder);
    }

    @Override
    protected void preAnimateAdd(final RecyclerView.ViewHolder holder) {
        super.preAnimateAdd(holder);
        // Added items start fully transparent, so animateAddImpl can fade them from 0 up to 1.
        ViewCompat.setAlpha(holder.itemView, 0);
    }

    @Override
    protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        ViewCompat.animate(view).alpha(1).setDuration(getAddDuration()).setListener(new DefaultAddVpaListener(holder)).start();
        mAddAnimations.add(holder);
    }
}
