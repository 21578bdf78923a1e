// Stand-in for the push SDK's com.baidu.frontia.api.FrontiaPushMessageReceiver (outside code, not
// in the repository). It reads the intents the push stand-in (PushManager) broadcasts and calls
// the callbacks: RECEIVE with extras method / error_msg / content (JSON bytes), MESSAGE with
// message_string / extra_extra_custom_content, notification CLICK with notification_title /
// notification_content / extra_extra_custom_content.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
                                String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String custom = intent.getStringExtra("extra_extra_custom_content");
        if ("com.baidu.android.pushservice.action.MESSAGE".equals(action)) {
            onMessage(context, intent.getStringExtra("message_string"), custom);
        } else if ("com.baidu.android.pushservice.action.notification.CLICK".equals(action)) {
            onNotificationClicked(context, intent.getStringExtra("notification_title"),
                    intent.getStringExtra("notification_content"), custom);
        } else if ("com.baidu.android.pushservice.action.RECEIVE".equals(action)) {
            handleResult(context, intent);
        }
    }

    private void handleResult(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        int errorCode = intent.getIntExtra("error_msg", 0);
        JSONObject content;
        try {
            byte[] bytes = intent.getByteArrayExtra("content");
            content = new JSONObject(bytes == null ? "{}" : new String(bytes, "UTF-8"));
        } catch (Exception e) {
            content = new JSONObject();
        }
        String requestId = content.optString("request_id", null);
        JSONObject params = content.optJSONObject("response_params");
        if (params == null) {
            params = new JSONObject();
        }
        if ("method_bind".equals(method)) {
            onBind(context, errorCode, params.optString("appid", null), params.optString("user_id", null),
                    params.optString("channel_id", null), requestId);
        } else if ("method_unbind".equals(method)) {
            onUnbind(context, errorCode, requestId);
        } else if ("method_set_tags".equals(method) || "method_del_tags".equals(method)) {
            List<String> success = new ArrayList<String>();
            List<String> fail = new ArrayList<String>();
            JSONArray details = params.optJSONArray("details");
            for (int i = 0; details != null && i < details.length(); i++) {
                JSONObject d = details.optJSONObject(i);
                (d.optInt("result", 1) == 0 ? success : fail).add(d.optString("tag"));
            }
            if ("method_set_tags".equals(method)) {
                onSetTags(context, errorCode, success, fail, requestId);
            } else {
                onDelTags(context, errorCode, success, fail, requestId);
            }
        } else if ("method_listtags".equals(method)) {
            List<String> tags = new ArrayList<String>();
            JSONArray list = params.optJSONArray("tags");
            for (int i = 0; list != null && i < list.length(); i++) {
                tags.add(list.optString(i));
            }
            onListTags(context, errorCode, tags, requestId);
        }
    }
}
