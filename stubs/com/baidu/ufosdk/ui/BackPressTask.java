/*
 * Stand-in for the feedback SDK's leave-the-screen task: hides the soft keyboard, then finishes
 * the activity (onPause keeps the draft).
 */
package com.baidu.ufosdk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;

class BackPressTask extends AsyncTask<Void, Void, Void> {

    private final FeedbackViewPagerActivity activity;

    BackPressTask(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && activity.contentEdit != null) {
            imm.hideSoftInputFromWindow(activity.contentEdit.getWindowToken(), 0);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.finish();
    }
}
