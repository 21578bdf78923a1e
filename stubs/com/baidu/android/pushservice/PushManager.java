// Stand-in for the push SDK's com.baidu.android.pushservice.PushManager (outside code, not in the
// repository). No push server: each call answers at once by broadcasting the SDK's result intent
// (action com.baidu.android.pushservice.action.RECEIVE) to the app's own receivers, which
// FrontiaPushMessageReceiver turns into onBind / onUnbind / onSetTags / onDelTags.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICK =
            "com.baidu.android.pushservice.action.notification.CLICK";

    private static final Set<String> sTags = new LinkedHashSet<String>();
    private static String sApiKey;
    private static int sRequest;

    /** Binds with the api key; an empty key is refused (error 10001). */
    public static void startWork(Context context, int loginType, String apiKey) {
        try {
            boolean ok = apiKey != null && apiKey.length() > 0;
            if (ok) {
                sApiKey = apiKey;
            }
            JSONObject params = new JSONObject();
            if (ok) {
                // The bind ids are built here from hashes of the api key, the package name and the
                // login type, so the same inputs give the same ids on every run; the real push
                // service gets its user and channel ids from its server.
                params.put("appid", "app" + Math.abs(apiKey.hashCode()))
                        .put("user_id", "user" + Math.abs(context.getPackageName().hashCode()))
                        .put("channel_id", "channel" + Math.abs((apiKey + loginType).hashCode()));
            }
            send(context, "method_bind", ok ? 0 : 10001, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopWork(Context context) {
        try {
            sApiKey = null;
            send(context, "method_unbind", 0, new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enableLbs(Context context) {
    }

    public static void setTags(Context context, List<String> tags) {
        changeTags(context, "method_set_tags", tags, true);
    }

    public static void delTags(Context context, List<String> tags) {
        changeTags(context, "method_del_tags", tags, false);
    }

    private static void changeTags(Context context, String method, List<String> tags, boolean add) {
        try {
            JSONArray details = new JSONArray();
            for (String tag : tags) {
                // not bound: every tag fails; deleting a tag never set fails
                boolean ok = sApiKey != null;
                if (ok && add) {
                    sTags.add(tag);
                } else if (ok) {
                    ok = sTags.remove(tag);
                }
                details.put(new JSONObject().put("tag", tag).put("result", ok ? 0 : 1));
            }
            send(context, method, sApiKey != null ? 0 : 30607, new JSONObject().put("details", details));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void send(Context context, String method, int errorCode, JSONObject params)
            throws Exception {
        JSONObject content = new JSONObject().put("request_id", "req" + (++sRequest))
                .put("response_params", params);
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", method);
        intent.putExtra("error_msg", errorCode);
        intent.putExtra("content", content.toString().getBytes("UTF-8"));
        context.sendBroadcast(intent);
    }
}
