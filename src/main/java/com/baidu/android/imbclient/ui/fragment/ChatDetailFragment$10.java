package com.baidu.android.imbclient.ui.fragment;

final class ChatDetailFragment$10 implements Runnable {

    final ChatDetailFragment fragment;

    ChatDetailFragment$10(ChatDetailFragment chatDetailFragment) {
        this.fragment = chatDetailFragment;
    }

    @Override
    public final void run() {
        ChatDetailFragment.mAudioInCountDown = true;
        this.fragment.handler.obtainMessage(12).sendToTarget();
    }
}
