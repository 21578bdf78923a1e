/*
 * Stand-in for the feedback SDK's editor-action listener: the IME "send" action sends.
 */
package com.baidu.ufosdk.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ContentEditorActionListener implements TextView.OnEditorActionListener {

    private final FeedbackViewPagerActivity activity;

    ContentEditorActionListener(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            activity.sendMessage();
            return true;
        }
        return false;
    }
}
