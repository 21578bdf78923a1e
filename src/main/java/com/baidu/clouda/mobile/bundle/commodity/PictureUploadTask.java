/*
 * Uploads one picture in the background and reports the outcome to a caller's callback, always
 * using the original path. execute() checks on a TaskExecutor thread that the file exists and asks
 * ChatMsgManager for signed storage URLs, which arrive in onGenBosObjectUrlListener. On success an
 * AsyncUploadTask puts the file to the put URL, and transferListener turns its progress, finish
 * and failure events into callback calls. compressedPath is the shared state: it may be replaced
 * by the result of rotateImageIfNeeded, and when it differs from the original it is deleted once
 * the upload ends.
 */
package com.baidu.clouda.mobile.bundle.commodity;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.imbclient.task.AsyncUploadTask;
import com.baidu.android.imbclient.utils.CompressPic;
import com.baidu.android.imsdk.chatmessage.ChatMsgManager;
import com.baidu.android.imsdk.chatmessage.IGenBosObjectUrlListener;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.litesuits.android.async.TaskExecutor;

import java.io.File;
import java.util.Map;

public class PictureUploadTask implements IGenBosObjectUrlListener {

    private Context context;
    private String filePath = null;
    /**
     * Starts equal to filePath, so deleteCompressedFile leaves the source alone when no separate
     * file was produced.
     */
    private String compressedPath = null;
    private String authorization = null;
    private String xBceData = null;
    /**
     * Passed to AsyncUploadTask, and progress is forwarded to the callback only while this is 1.
     */
    private int uploadType = 1;

    /**
     * Filled from the "get_url" entry; onFinished reports success only if it is non-empty.
     */
    private String getUrl;
    private String putUrl;
    private CommodityPictureUpload.IPictureUploadCallback callback;

    public PictureUploadTask(Context context, String path, CommodityPictureUpload.IPictureUploadCallback callback) {
        this.context = context;
        this.filePath = path;
        this.compressedPath = path;
        this.callback = callback;
    }

    public void execute() {
        TaskExecutor.start(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; a missing file reports onFileNotExist and no URL
                // request is made.
                File file = new File(filePath);
                if (file.exists()) {
                    compressedPath = CompressPic.rotateImageIfNeeded(filePath);
                    // Passes this task as the listener, so the flow continues in
                    // onGenBosObjectUrlListener with a fixed "image/jpeg" content type.
                    ChatMsgManager.genBosObjectUrl(context, compressedPath, "image/jpeg", null, PictureUploadTask.this);
                } else {
                    if (callback != null) {
                        callback.onFileNotExist(filePath);
                    }
                }
            }
        });
    }



    //IGenBosObjectUrlListener,genBosObjectUrl()的Callback
    @Override
    public void onGenBosObjectUrlListener(int errorCode, String errorMsg, String authorization, String xBceData,
                                          Map<String, String> map) {
        LogUtils.d1("errorCode is %s, errorMsg is %s, authorization is %s, xBceData is %s, ", errorCode,
            errorMsg, authorization, xBceData);
        this.authorization = authorization;
        this.xBceData = xBceData;
        // Zero means success; any other code reports onUploadFailed and the map is never read.
        if (errorCode == 0) {
            getUrl = map.get("get_url");
            putUrl = map.get("put_url");
            LogUtils.d1("mGetUrl=%s, mPutUrl=%s", getUrl, putUrl);
            // Uploads compressedPath, which may be the rotated copy, not the original filePath.
            final AsyncUploadTask asyncUploadTask = new AsyncUploadTask(context, uploadType, putUrl, compressedPath,
                this.authorization, this.xBceData, transferListener);
            asyncUploadTask.execute();
        } else {
            if (callback != null) {
                callback.onUploadFailed(filePath);
            }
        }
    }

    //上传 Callback
    private AsyncUploadTask.IUploadTransferListener transferListener = new AsyncUploadTask.IUploadTransferListener() {
        @Override
        public void onProgress(int progress) {
            if (uploadType == 1 && callback != null) {
                callback.onUploadProgress(progress);
            }

        }
        @Override
        public void onFinished(int type, String filePath) {
            LogUtils.d1(":type is %d, filePath is %s", type, filePath);
            if (null != callback) {
                // If get_url was missing or empty, a finished upload sends no callback at all, but
                // the temporary file is still removed.
                if (!TextUtils.isEmpty(getUrl)) {
                    // The parameter filePath shadows the field, so the outer field is named to
                    // report the original path.
                    callback.onUploadSucceed(PictureUploadTask.this.filePath, getUrl);
                }
            }
            deleteCompressedFile();
        }

        @Override
        public void onFailed(int type, int errorCode, String filePath) {
            LogUtils.d1(":errorCode is %s, errorType is %s, filePath is %s", type, errorCode, filePath);
            if (null != callback) {
                    callback.onUploadFailed(PictureUploadTask.this.filePath);
            }
            deleteCompressedFile();
        }

        private void deleteCompressedFile() {
            // Deletes only when compressedPath differs from filePath, ignoring case, so the user's
            // source picture is never removed.
            if (!TextUtils.isEmpty(compressedPath) && !compressedPath.equalsIgnoreCase(filePath)) {
                File file = new File(compressedPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    };

}
