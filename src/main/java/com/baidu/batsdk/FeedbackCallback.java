/*
 * Reports a feedback send's outcome to FeedActivity. Either way it dismisses the loading dialog if
 * it is showing and toasts the style's message; on success it also finishes the activity.
 */
package com.baidu.batsdk;

import android.widget.Toast;

import com.baidu.batsdk.sender.HttpCallBack;

final class FeedbackCallback implements HttpCallBack {
    final FeedActivity activity;

    FeedbackCallback(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFail() {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        Toast.makeText(activity, activity.style.getSendFail(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onSucess() {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        Toast.makeText(activity, activity.style.getSendSuccess(), Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
