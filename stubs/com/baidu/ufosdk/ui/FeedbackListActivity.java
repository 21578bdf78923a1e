/*
 * Stand-in for the feedback SDK's FeedbackListActivity (opened by
 * FeedbackViewPagerActivity.openFeedbackList with extras "url", "feedback_channel", "extra"):
 * a plain Activity with one WebView showing the given url, or else the user's feedback list.
 * The list URL is made up for the stand-in server (no present file names it):
 *   GET http://ufosdk.example/?m=Index&a=msglist&appid=..&clientid=..&uid=..
 */
package com.baidu.ufosdk.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.ufosdk.UfoConfig;
import com.baidu.ufosdk.UfoSDK;

public class FeedbackListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = Uri.parse("http://ufosdk.example/").buildUpon()
                    .appendQueryParameter("m", "Index")
                    .appendQueryParameter("a", "msglist")
                    .appendQueryParameter("appid", UfoSDK.appid)
                    .appendQueryParameter("clientid", UfoSDK.clientid)
                    .appendQueryParameter("uid", UfoConfig.uid)
                    .build().toString();
        }
        webView.loadUrl(url);
    }
}
