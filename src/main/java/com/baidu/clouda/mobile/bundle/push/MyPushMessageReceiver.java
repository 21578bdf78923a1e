/*
 * Push-service callback receiver that turns each bind, unbind, tag, message and notification-click
 * event into a one-line description, logs it under debug_api and hands it to appendLog. appendLog
 * shows the text as a toast and appends it, with a timestamp, to the shared
 * PushUtils.logStringCache, which PushTestFragment displays and saves. Only successful bind and
 * unbind callbacks change any other state, by recording the bind flag through PushUtils.setBind.
 * The message and notification callbacks also try to read a mykey field from their custom JSON
 * content.
 */
package com.baidu.clouda.mobile.bundle.push;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.PushUtils;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收自定义 PushMessage
 * 通过 extends FrontiaPushMessageReceiver 方式实现
 * 1 重写onBind方法，在其中获取appid、userid、channelid和requestid
 * 2 重写onUnbind方法，
 * 3 重写onSetTags方法，
 * 4 重写onDelTags方法，
 * 5 重写onListTags方法，
 * 6 重写onMessage方法，在其中获取透传消息内容和自定义内容
 * 7 重写onNotificationClicked方法，处理通知点击
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
    /**
     * onBind 方法是bind操作的回调。
     * errorCode 等于0，则代表成功，此时记录绑定状态
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        LogUtils.d("debug_api", responseString);

        // Only errorCode 0 counts as a successful bind. Any other code is logged and toasted, but
        // the stored bind flag is left unchanged.
        if (errorCode == 0) {
            PushUtils.setBind(context, true);
        }
        appendLog(context, responseString);
    }

    /**
     * onUnbind 方法是解绑操作的回调
     * errorCode 等于0，则代表成功，此时清除绑定状态
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = "
                + requestId;
        LogUtils.d("debug_api", responseString);

        // Mirrors onBind: a successful unbind clears the stored bind flag, and a failed one leaves
        // it as it was.
        if (errorCode == 0) {
            PushUtils.setBind(context, false);
        }
        appendLog(context, responseString);
    }

    /**
     * onSetTags 方法是 setTags 操作的回调。
     * sucessTags 成功的 tags 组
     * failTags 失败的 tags 组
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        // The requested tags come back split into succeeded and failed lists. They are only logged
        // and toasted here; no tag state is stored locally.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LogUtils.d("debug_api", responseString);

        appendLog(context, responseString);
    }

    /**
     * onDelTags 方法是 delTags 操作的回调方法，参数意义和 onSetTags 的一致。
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LogUtils.d("debug_api", responseString);
        appendLog(context, responseString);
    }

    /**
     * listTags操作的回调方法
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        // Unlike the other tag callbacks, requestId is left out of this description.
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        LogUtils.d("debug_api", responseString);
        appendLog(context, responseString);
    }

    /**
     * 接收透传消息的函数
     * message，一般指的是消息的内容
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        LogUtils.d("debug_api", messageString);
        // customContentString is optional. When it is present it must be a JSON object; a parse
        // failure is caught and printed, so the message is still appended to the log.
        if (!TextUtils.isEmpty(customContentString)) { // 自定义内容，以JSON形式解析
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myValue = null;
                // isNull is true both when mykey is missing and when it holds JSON null, so
                // getString is only reached for a present, non-null value.
                if (!customJson.isNull("mykey")) {
                    myValue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        appendLog(context, messageString);
    }

    /**
     * 通知点击回调接口
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        LogUtils.d("debug_api", notifyString);

        // Same optional JSON handling as onMessage; bad JSON does not stop the click from being
        // logged.
        if (!TextUtils.isEmpty(customContentString)) {
            // 自定义内容，以JSON形式解析
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myValue = null;
                if (!customJson.isNull("mykey")) {
                    myValue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        appendLog(context, notifyString);
    }

    /**
     * 显示处理结果并追加到日志缓存
     */
    private static void appendLog(Context context, String responseString) {
        // Called from every callback. It toasts the description when it is non-empty, then builds
        // the new log from the existing text, a newline only if that text is non-empty, a
        // month-day and hour-minute-second timestamp, and the description.
        LogUtils.d("debug_api", "Custom Receiver Push === updateContent");

        if (!TextUtils.isEmpty(responseString)) {
            //以toast的方式显示结果
            ToastUtils.showToast(context, responseString);
        }
        String logText = "" + PushUtils.getLogStringCache();

        if (!logText.equals("")) {
            logText += "\n";
        }

        SimpleDateFormat sDateFormat = new SimpleDateFormat("MMdd:HH-mm-ss",
                Locale.getDefault());

        logText += sDateFormat.format(new Date()) + ": ";
        logText += responseString;
        // Only the in-memory cache changes here. PushTestFragment saves it with setLogText on
        // clear and in onDestroy.
        PushUtils.logStringCache = logText;
    }
}
