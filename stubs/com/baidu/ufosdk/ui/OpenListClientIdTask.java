/*
 * Stand-in for one of the feedback SDK's FeedbackViewPagerActivity tasks (run when the title
 * button is pressed without a client id): fetches one (see ResumeNoClientTask) and, with it,
 * opens the feedback list.
 */
package com.baidu.ufosdk.ui;

class OpenListClientIdTask implements Runnable {

    private final FeedbackViewPagerActivity activity;

    OpenListClientIdTask(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (ResumeNoClientTask.fetchClientId(activity.getApplicationContext())) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.openFeedbackList();
                }
            });
        }
    }
}
