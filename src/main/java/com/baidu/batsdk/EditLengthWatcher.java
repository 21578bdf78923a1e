/*
 * FeedActivity registers this watcher on its text field. After each edit it measures the text with
 * FeedActivity.countTextLength against style.getEditMaxSize() and writes the result into the
 * counter label.
 */
package com.baidu.batsdk;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Limits the feedback text to the maximum length of the style and shows the remaining count.
 */
final class EditLengthWatcher implements TextWatcher {
    private int selectionStart;

    private int selectionEnd;

    final FeedActivity activity;

    final TextView counterView;

    EditLengthWatcher(FeedActivity activity, TextView counterView) {
        this.activity = activity;
        this.counterView = counterView;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        selectionStart = activity.editText.getSelectionStart();
        selectionEnd = activity.editText.getSelectionEnd();

        // The watcher unregisters itself while trimming, since each delete on s would otherwise
        // call afterTextChanged again from inside this loop.
        activity.editText.removeTextChangedListener(this);
        // With a plain cursor, each pass deletes the character just before it and steps the cursor
        // back. The newest input is dropped first, until the weighted length fits.
        while (FeedActivity.countTextLength(s.toString()) > activity.style.getEditMaxSize()) {
            s.delete(selectionStart - 1, selectionEnd);
            selectionStart--;
            selectionEnd--;
        }
        activity.editText.addTextChangedListener(this);

        // Shows the weighted units left; a limit of 140 with a length of 2 shows 138.
        counterView.setText(String.valueOf(activity.style.getEditMaxSize() - FeedActivity.countTextLength(s.toString())));
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { /* don't care */ }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { /* don't care */ }
}
