/*
 * Stand-in for the feedback SDK's FeedbackViewPagerActivity handler (main looper):
 *   2  a client id is known: load the FAQ page into the web tab, unless already loaded;
 *   12 a reply was added to a thread, 14 a new thread was made (obj = its id, kept as msgId):
 *      hide the progress view, clear the draft, the text and the images, show the web tab and
 *      load the FAQ page again;
 *   13 sending failed: hide the progress view; the text stays.
 * The FAQ page URL is made up for the stand-in server (no present file names it):
 *   GET http://ufosdk.example/?m=Index&a=faq&appid=..&clientid=..&uid=..
 */
package com.baidu.ufosdk.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.baidu.ufosdk.UfoConfig;
import com.baidu.ufosdk.UfoSDK;
import com.baidu.ufosdk.util.ImageResources;

class FeedbackHandler extends Handler {

    private final FeedbackViewPagerActivity activity;

    FeedbackHandler(FeedbackViewPagerActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /** The FAQ page for the current client id. */
    static String faqUrl() {
        return Uri.parse("http://ufosdk.example/").buildUpon()
                .appendQueryParameter("m", "Index")
                .appendQueryParameter("a", "faq")
                .appendQueryParameter("appid", UfoSDK.appid)
                .appendQueryParameter("clientid", UfoSDK.clientid)
                .appendQueryParameter("uid", UfoConfig.uid)
                .build().toString();
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 2:
                if (activity.webView.getUrl() == null) {
                    loadPage();
                }
                break;
            case 12:
            case 14:
                activity.progressView.setVisibility(View.GONE);
                activity.sending = false;
                String key = !TextUtils.isEmpty(activity.faqId) ? activity.faqId : activity.msgId;
                if (key != null) {
                    activity.prefsEditor.remove(key);
                    activity.prefsEditor.commit();
                }
                if (msg.what == 14 && msg.obj != null) {
                    activity.msgId = (String) msg.obj;
                }
                activity.contentEdit.setText("");
                activity.imageBytes.clear();
                activity.imageBytes.add(ImageResources.getAddImage(activity));
                activity.renderImages();
                activity.viewPager.setCurrentItem(0);
                loadPage();
                break;
            case 13:
                activity.progressView.setVisibility(View.GONE);
                activity.sending = false;
                break;
            default:
                break;
        }
    }

    private void loadPage() {
        activity.noNetworkView.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.webView.loadUrl(faqUrl());
    }
}
