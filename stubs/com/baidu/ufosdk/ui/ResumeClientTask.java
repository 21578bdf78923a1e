/*
 * Stand-in for one of the feedback SDK's FeedbackViewPagerActivity tasks (run on its own thread
 * from onResume when a client id is known): sends handler message 2, which loads the FAQ page
 * if it is not loaded yet.
 */
package com.baidu.ufosdk.ui;

class ResumeClientTask implements Runnable {

    private final FeedbackViewPagerActivity activity;

    ResumeClientTask(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.obtainMessage(2).sendToTarget();
    }
}
