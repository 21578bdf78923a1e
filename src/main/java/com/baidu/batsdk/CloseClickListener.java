/*
 * Closes the feedback screen: on click it finishes the FeedActivity it holds, which wires it to
 * the title bar's back text.
 */
package com.baidu.batsdk;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final FeedActivity activity;

    CloseClickListener(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
