/*
 * Runnable that shows a string resource as a toast through the fragment's activity.
 */
package com.baidu.android.imbclient.ui.fragment;

import com.baidu.clouda.mobile.utils.ToastUtils;

final class ChatDetailToastTask implements Runnable {

    /**
     * A string resource id fixed at construction.
     */
    final int resId;

    final ChatDetailFragment fragment;

    ChatDetailToastTask(ChatDetailFragment chatDetailFragment, int i) {
        this.fragment = chatDetailFragment;
        this.resId = i;
    }

    @Override
    public final void run() {
        ToastUtils.showToast(this.fragment.activity, this.resId);
    }
}
