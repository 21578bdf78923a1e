/*
 * Handles the result of fetching display info for a chat record's contact and writes the name and
 * avatar into the record through GetChatObjectInfoForRecordHandler.updateChatRecord. The result
 * type decides how the object is read: 0 is a ChatUser, 1 a PaInfo, 2 a ZhidaInfo, and 10 an
 * IpInfo used to build an anonymous nickname. For anonymous users this same callback is handed to
 * GetIpInfoForRecordHandler, so the IP lookup comes back here as type 10. A handled result deletes
 * the pending command message cmdMsgId, while repeated errors mark its send status instead.
 */
package com.baidu.android.imsdk;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.android.imsdk.chatuser.GetIpInfoForRecordHandler;
import com.baidu.android.imsdk.chatuser.IpInfo;
import com.baidu.android.imsdk.chatuser.Utility;
import com.baidu.android.imsdk.db.DBManager;
import com.baidu.android.imsdk.pubaccount.PaInfo;
import com.baidu.android.imsdk.utils.LogUtils;
import com.baidu.android.imsdk.zhida.ZhidaInfo;

final class ChatObjectInfoCallback implements CallBack {
    final Context context;
    final ChatObject chatObject;
    final String cmdMsgId;
    final GetChatObjectInfoForRecordHandler handler;
    /**
     * Counts failed lookups for this record; it persists across retries because the retry reuses
     * this instance as its callback.
     */
    int retryCount;

    ChatObjectInfoCallback(Context context, ChatObject chatObject,
            String cmdMsgId, GetChatObjectInfoForRecordHandler handler) {
        this.context = context;
        this.chatObject = chatObject;
        this.cmdMsgId = cmdMsgId;
        this.handler = handler;
        this.retryCount = 0;
    }

    @Override
    public final void onSuccess(int type, int errorCode, Object object) {
        // A null object or a non-zero error code does nothing at all, so the command message stays
        // in place.
        if (object != null && errorCode == 0) {
            LogUtils.d(GetChatObjectInfoForRecordManager.TAG, "testsession callback" + object.toString());

            switch (type) {
            case 0:
                ChatUser chatUser = (ChatUser) object;
                // Anonymous users have no usable name, so an IP lookup is started with this
                // callback and the record is filled in when it returns as type 10.
                if (!chatUser.isAnonymousUser()) {
                    GetChatObjectInfoForRecordHandler.updateChatRecord(context, chatObject, chatUser.getUserName(),
                        0, chatUser.getIconUrl());
                } else {
                    new GetIpInfoForRecordHandler().getChatObjectInfo(context,
                            chatUser.getUserId(), this);
                }
                break;
            case 1:
                PaInfo paInfo = (PaInfo) object;
                // Public-account info only updates the record when a nickname is present and the
                // id is positive.
                if (!TextUtils.isEmpty(paInfo.getNickName())
                        && paInfo.getPaId() > 0) {
                    GetChatObjectInfoForRecordHandler.updateChatRecord(context, chatObject, paInfo.getNickName(),
                        1, paInfo.getAvatar());
                }
                break;
            case 2:
                ZhidaInfo info = (ZhidaInfo) object;
                if (!TextUtils.isEmpty(info.getName())
                        && info.getPaid() > 0) {
                    GetChatObjectInfoForRecordHandler.updateChatRecord(context, chatObject, info.getName(),
                        2, info.getLogoUrl());
                }
                break;
            case 10:
                // 匿名用户根据IP信息生成昵称
                String nickname = Utility.createAnonyMousUserName((IpInfo) object);
                GetChatObjectInfoForRecordHandler.updateChatRecord(context, chatObject, nickname, 0,
                        "");
                break;
            default:
                break;

            }
            // Runs for every type that gets this far, including unknown types and the anonymous
            // branch before its IP lookup finishes, so the command message is removed even if no
            // record was updated.
            DBManager.getInstance(context).deleteCmdMsg(cmdMsgId);
        }
    }

    @Override
    public final void onError(int type, int errorCode, long flag) {
        // With code 0 only the IP lookup is acted on: a nickname built from a null IpInfo still
        // gives the record a name.
        if (errorCode == 0) {
            if (type == 10) {
                String nickname = Utility.createAnonyMousUserName(null);
                GetChatObjectInfoForRecordHandler.updateChatRecord(context, chatObject, nickname, 0,
                        "");
            }
        } else {
            retryCount++;
            // Example: the first failure sets retryCount to 1 and retries through handler; the
            // second sets it to 2, stops retrying and sets the command message's status to 1.
            if (retryCount >= 2) {
                DBManager.getInstance(context).updateCmdMsgSendStatus(cmdMsgId, 1);
            } else {
                // 执行重试
                handler.getChatObjectInfo(context, chatObject.getContacter(), this);
            }
        }
    }
}
