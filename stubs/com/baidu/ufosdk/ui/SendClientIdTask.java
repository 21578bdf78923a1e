/*
 * Stand-in for one of the feedback SDK's FeedbackViewPagerActivity tasks (run when "send" is
 * pressed without a client id): fetches one (see ResumeNoClientTask); with it, handler message 2
 * loads the FAQ page. The user then sends again.
 */
package com.baidu.ufosdk.ui;

class SendClientIdTask implements Runnable {

    private final FeedbackViewPagerActivity activity;

    SendClientIdTask(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (ResumeNoClientTask.fetchClientId(activity.getApplicationContext())) {
            activity.handler.obtainMessage(2).sendToTarget();
        }
    }
}
