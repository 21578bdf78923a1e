/*
 * Starts a feedback send: on click it calls sendFeed on the FeedActivity it holds, which wires it
 * to the title bar's send text.
 */
package com.baidu.batsdk;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
    final FeedActivity activity;

    SendClickListener(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.sendFeed();
    }
}
