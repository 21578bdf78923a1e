/*
 * Stand-in for one of the feedback SDK's FeedbackViewPagerActivity tasks (run on its own thread
 * by sendMessage): posts the typed text and the attached images through the activity's
 * postMessage. screenshot is the Base64 (no line breaks) of each attached image, joined by ","
 * ("" with none). A failed post that postMessage did not report itself gives handler message 13.
 */
package com.baidu.ufosdk.ui;

import android.util.Base64;

import com.baidu.ufosdk.UfoSDK;

class SendFeedbackTask implements Runnable {

    private final FeedbackViewPagerActivity activity;
    private final String content;
    private final String screenshot;
    private final String id;

    SendFeedbackTask(FeedbackViewPagerActivity activity) {
        this.activity = activity;
        this.content = activity.contentEdit.getText().toString().trim();
        this.id = activity.msgId != null ? activity.msgId : "newMessage";
        StringBuilder sb = new StringBuilder();
        // The last entry of imageBytes is the "add image" tile, not an attachment.
        for (int i = 0; i < activity.imageBytes.size() - 1; i++) {
            byte[] data = (byte[]) activity.imageBytes.get(i);
            if (data == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Base64.encodeToString(data, Base64.NO_WRAP));
        }
        this.screenshot = sb.toString();
    }

    @Override
    public void run() {
        boolean ok = activity.postMessage(activity.getApplicationContext(), UfoSDK.clientid, id, content,
                screenshot, activity.handler);
        if (!ok) {
            activity.handler.obtainMessage(13).sendToTarget();
        }
    }
}
