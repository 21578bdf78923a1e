/*
 * Stand-in for the feedback SDK's text watcher: the counter shows "typed/maximum" (trimmed text).
 */
package com.baidu.ufosdk.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.baidu.ufosdk.util.UfoStrings;

class ContentTextWatcher implements TextWatcher {

    private final FeedbackViewPagerActivity activity;

    ContentTextWatcher(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.counterView.setText(s.toString().trim().length() + "/" + UfoStrings.maxContentLength);
    }
}
