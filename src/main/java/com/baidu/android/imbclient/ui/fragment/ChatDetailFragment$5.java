package com.baidu.android.imbclient.ui.fragment;

import com.baidu.clouda.mobile.utils.ToastUtils;

final class ChatDetailFragment$5 implements Runnable {

    final int resId;

    final ChatDetailFragment fragment;

    ChatDetailFragment$5(ChatDetailFragment chatDetailFragment, int i) {
        this.fragment = chatDetailFragment;
        this.resId = i;
    }

    @Override
    public final void run() {
        ToastUtils.showToast(this.fragment.activity, this.resId);
    }
}
