/*
 * Stand-in for the feedback SDK's reload-button listener (on the "no network" view): loads the
 * FAQ page again, fetching a client id first when there is none.
 */
package com.baidu.ufosdk.ui;

import android.view.View;
import android.widget.Toast;

import com.baidu.ufosdk.UfoSDK;
import com.baidu.ufosdk.info.NetworkUtil;
import com.baidu.ufosdk.util.UfoStrings;

class ReloadClickListener implements View.OnClickListener {

    private final FeedbackViewPagerActivity activity;

    ReloadClickListener(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String state = NetworkUtil.getNetworkState(activity.getApplicationContext());
        if (state.contains("NONE") || state.contains("UNKNOWN")) {
            Toast.makeText(activity, UfoStrings.networkError, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.noNetworkView.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        activity.loadingView.setVisibility(View.VISIBLE);
        if (UfoSDK.clientid.length() == 0) {
            new Thread(new ResumeNoClientTask(activity)).start();
        } else {
            activity.webView.loadUrl(FeedbackHandler.faqUrl());
        }
    }
}
