/*
 * Carries the feedback arguments onto a background thread and calls HttpSender.submitFeedback,
 * which reports the outcome by posting 17 or 18 to the given handler.
 */
package com.baidu.batsdk.sender;

import android.os.Handler;

final class FeedbackTask implements Runnable {
    final String uid;
    final String feedback;
    final String url;
    final Handler handler;

    FeedbackTask(String uid, String feedback, String url, Handler handler1) {
        this.uid = uid;
        this.feedback = feedback;
        this.url = url;
        handler = handler1;
    }

    @Override
    public final void run() {
        HttpSender.submitFeedback(uid, feedback, url, handler);
    }
}
