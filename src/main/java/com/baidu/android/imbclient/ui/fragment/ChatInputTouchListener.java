/*
 * Touch listener for the chat input box. While initialLoad is set, it shows the chat view again
 * and makes the field focusable in touch mode. On every touch it clears the input and audio text
 * and refreshes the input mode.
 */
package com.baidu.android.imbclient.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

final class ChatInputTouchListener implements View.OnTouchListener {

    final ChatDetailFragment fragment;

    ChatInputTouchListener(ChatDetailFragment chatDetailFragment) {
        this.fragment = chatDetailFragment;
    }

    /**
     * Returns false so the touch is not consumed and the input view still handles it itself, such
     * as taking focus.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.fragment.initialLoad) {
            this.fragment.showChatViewAgain();
            this.fragment.inputText.setFocusableInTouchMode(true);
        }
        this.fragment.clearInputAndAudioText();
        this.fragment.updateInputMode();
        return false;
    }
}
