/*
 * Sends one image or voice clip from the chat page in stages. execute checks the file and starts a
 * background thread. prepare readies the file and the message, then asks
 * ChatMsgManager.genBosObjectUrl for upload URLs on the UI thread. The listener callbacks start an
 * AsyncUploadTask and finish the message. The fields msg, uploadPath, getUrl and resend carry
 * state from one stage to the next, so setMsg and setReSendTag must be called before execute,
 * which fixes resend from them.
 */
package com.baidu.android.imbclient.task;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.android.imbclient.entity.ChatUserInstance;
import com.baidu.android.imbclient.utils.CompressPic;
import com.baidu.android.imsdk.chatmessage.ChatMsgManager;
import com.baidu.android.imsdk.chatmessage.IGenBosObjectUrlListener;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.messages.ImageMsg;
import com.baidu.clouda.mobile.utils.LogUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * 上传会话里的图片（type 1）或语音（type 2），传完后把文件地址写进消息内容交给发送。
 * 图片先转正、压缩；新消息先 onShowMsg 显示为“发送中”，上传失败时状态改为 2（可重发）。
 * 回调都在主线程（onUpdateUIMsg 也可能来自上传线程）。
 */
public class IMAudioUploadTask implements IGenBosObjectUrlListener, AsyncUploadTask.IUploadTransferListener {
    private final Activity activity;
    private final String filePath;
    /**
     * 1 means image and 2 means voice: it picks the MIME type, the JSON keys, and whether the file
     * is rotated and checked before upload.
     */
    private final int type;
    private final int category;
    private final long fromUk;
    /**
     * Used only as the id of a newly built image message.
     */
    private final long lastMsgId;
    private final IAudoUploadCallback callback;
    /**
     * Written only into voice content; it stays 0 when the shorter constructor is used.
     */
    private int duration;
    private ChatMsg msg;
    private boolean reSendTag;
    private boolean resend;
    /**
     * The file actually uploaded; for images it is whatever rotateImageIfNeeded returned, which is
     * also stored as the message's local URL.
     */
    private String uploadPath;
    /**
     * The read URL from genBosObjectUrl, kept until onFinished writes it into the message content.
     */
    private String getUrl;

    public IMAudioUploadTask(Activity activity, String path, int type, int category, long fromUk, long lastMsgId,
            IAudoUploadCallback callback) {
        this.activity = activity;
        this.filePath = path;
        this.type = type;
        this.category = category;
        this.fromUk = fromUk;
        this.lastMsgId = lastMsgId;
        this.callback = callback;
    }

    public IMAudioUploadTask(Activity activity, String path, int type, int category, long fromUk, long lastMsgId,
            IAudoUploadCallback callback, int duration) {
        this(activity, path, type, category, fromUk, lastMsgId, callback);
        this.duration = duration;
    }

    public void setMsg(ChatMsg msg) {
        this.msg = msg;
    }

    public void setReSendTag(boolean reSendTag) {
        this.reSendTag = reSendTag;
    }

    public void execute() {
        // 图片：调用方给了消息就是重发；语音：调用方总给消息，由 reSendTag 区分
        resend = type == 1 ? msg != null : reSendTag;
        // A missing path or a path that is not a regular file stops here before any thread starts;
        // fail runs only when a message exists, because it writes the status on msg.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            callback.onFileNotExist();
            if (msg != null) {
                fail();
            }
            return;
        }
        // prepare runs on a new thread named im-upload, and every result it produces goes back
        // through runOnUi.
        new Thread(new Runnable() {
            @Override
            public void run() {
                prepare();
            }
        }, "im-upload").start();
    }

    private void prepare() {
        uploadPath = filePath;
        if (type == 1) {
            uploadPath = CompressPic.rotateImageIfNeeded(filePath);
            // The bounds options ask only for the image size, so a non-positive width or height
            // ends the send with onPictureDecodeFail before any message is shown.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            CompressPic.decode(uploadPath, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPictureDecodeFail();
                    }
                });
                return;
            }
            // Only a first send builds a new message; a resent image keeps its message and only
            // gets the new local path. The content starts with an empty url and is rewritten in
            // onFinished.
            if (msg == null) {
                ImageMsg imageMsg = new ImageMsg();
                imageMsg.setCategory(category);
                imageMsg.setMsgType(1);
                imageMsg.setContacter(ChatUserInstance.getInstance().getIMContacter());
                imageMsg.setFromUser(fromUk);
                imageMsg.setMsgContent(content(""));
                imageMsg.setMsgTime(System.currentTimeMillis() / 1000);
                imageMsg.setMsgId(lastMsgId);
                msg = imageMsg;
            }
            msg.setLocalUrl(uploadPath);
        }
        // Status 1 marks the message as sending; fail later changes it to 2.
        msg.setStatus(1);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // On a resend onShowMsg is skipped, and the message goes out through onReSendMsg
                // at the end instead.
                if (!resend) {
                    callback.onShowMsg(msg);
                }
                ChatMsgManager.genBosObjectUrl(activity, uploadPath, type == 1 ? "image/jpeg" : "audio/amr", null,
                        IMAudioUploadTask.this);
            }
        });
    }

    /**
     * Builds the JSON body. For url u, an image gets only the key url, while a voice clip of 5
     * also gets format 1 and duration 5. Any exception gives an empty string.
     */
    private String content(String url) {
        try {
            JSONObject json = new JSONObject();
            json.put("url", url);
            if (type == 2) {
                json.put("format", 1);
                json.put("duration", duration);
            }
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * With no activity the runnable is dropped, so the flow stops without any callback.
     */
    private void runOnUi(Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    private void fail() {
        msg.setStatus(2);
        callback.onUpdateUIMsg();
    }

    @Override
    public void onGenBosObjectUrlListener(int errorCode, String errorMsg, String authorization, String xBceDate,
            Map<String, String> urls) {
        LogUtils.d1("genBosObjectUrl errorCode=" + errorCode + ",errorMsg=" + errorMsg);
        // An error code, a missing map or an empty put_url ends as a failed, resendable message;
        // get_url itself is not checked.
        if (errorCode != 0 || urls == null || TextUtils.isEmpty(urls.get("put_url"))) {
            fail();
            return;
        }
        getUrl = urls.get("get_url");
        // Passing this makes the upload report progress, completion and failure back to this task.
        new AsyncUploadTask(activity, type, urls.get("put_url"), uploadPath, authorization, xBceDate, this).execute();
    }

    @Override
    public void onFinished(int uploadId, String path) {
        // The message is sent only after the upload succeeds, with the stored get_url in place of
        // the empty url.
        msg.setMsgContent(content(getUrl));
        if (resend) {
            callback.onReSendMsg(msg);
        } else {
            callback.onSendMsg(msg);
        }
    }

    @Override
    public void onFailed(int errorCode, int uploadId, String path) {
        LogUtils.d1("upload failed errorCode=" + errorCode);
        fail();
    }

    @Override
    public void onProgress(int progress) {
        // Only image messages carry a progress value; voice uploads just trigger a redraw.
        if (msg instanceof ImageMsg) {
            ((ImageMsg) msg).setProgress(progress);
        }
        callback.onUpdateUIMsg();
    }

    public interface IAudoUploadCallback {
        void onUpdateUIMsg();

        void onShowMsg(ChatMsg msg);

        void onReSendMsg(ChatMsg msg);

        void onSendMsg(ChatMsg msg);

        void onFileNotExist();

        void onPictureDecodeFail();
    }
}
