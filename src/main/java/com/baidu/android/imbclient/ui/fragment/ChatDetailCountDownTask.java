/*
 * Posted runnable that sets the fragment's static mAudioInCountDown flag and then sends message 12
 * to the fragment's handler, so the flag is already set when that message is handled.
 */
package com.baidu.android.imbclient.ui.fragment;

final class ChatDetailCountDownTask implements Runnable {

    final ChatDetailFragment fragment;

    ChatDetailCountDownTask(ChatDetailFragment chatDetailFragment) {
        this.fragment = chatDetailFragment;
    }

    @Override
    public final void run() {
        ChatDetailFragment.mAudioInCountDown = true;
        this.fragment.handler.obtainMessage(12).sendToTarget();
    }
}
