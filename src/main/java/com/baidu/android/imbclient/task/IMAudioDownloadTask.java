/*
 * Fetches the media file for one chat message and passes the outcome to an IAudoDownloadCallback
 * along with the message, view and autoPlay flag. execute branches on message type: type 2
 * (AudioMsg) uses an existing local file if there is one, and otherwise sends the remote URL
 * through buildAudioUrl; type 1 (ImageMsg) downloads its remote URL directly. The destination path
 * comes from ChatUtils.getMsgFilePath applied to the original remote URL, and the shared
 * downLoadMap records each message id whose download has started. The object is its own
 * AsyncDownloadTask listener, so results return through onFinished, onFailed and onProgress.
 */
package com.baidu.android.imbclient.task;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.android.imsdk.chatmessage.messages.AudioMsg;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.messages.ImageMsg;
import com.baidu.clouda.mobile.utils.LogUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

public class IMAudioDownloadTask implements AsyncDownloadTask.IDownLoadTransferListener { 

    /**
     * Set by execute; onFailed reaches the callback only when it is non-empty.
     */
    public String mFilePath;
    private ChatMsg msg;
    private View view;
    private boolean autoPlay;
    private IAudoDownloadCallback callback;


    /**
     * Inner (non-static) class, so each instance needs an enclosing IMAudioDownloadTask; execute
     * stores one per started download with mState DOWNLOADING and mRetryNum 1.
     */
    public class DownLoadState{
        public static final int DOWNLOADING = 0x00;
        public static final int DOWNLOADSUC = 0x01;
        public static final int DOWNLOADFAILE = 0x02;
        public int mState;

        public int mRetryNum;
    }
    
    public IMAudioDownloadTask(ChatMsg msg, View view, boolean autoPlay, IAudoDownloadCallback callback) {
        this.msg = msg;
        this.view = view;
        this.autoPlay = autoPlay;
        this.callback = callback;
    }
    
    
    /**
     * The whole original URL is URL-encoded as UTF-8 so that its own ?, & and = do not break the
     * outer query, e.g. x?a=1 becomes x%3Fa%3D1; on an exception the original URL is returned
     * unchanged.
     */
    private static String buildAudioUrl(final String url) {

        String unit = url;
        try {
            StringBuffer buf = new StringBuffer();
            buf.append("http://");
            buf.append("audio-files.example:80");
            buf.append("/audio/?url=");
            buf.append(URLEncoder.encode(url, "UTF-8"));
            buf.append("&pf=");
            buf.append("mp3");
            unit = buf.toString();
        } catch (Exception e) {
            LogUtils.errorNoTag("genNewAudioUrl", e);
        }
        
        return unit;
    }  
    
    /**
     * Calls AsyncTask.execute, so it must be invoked on the main thread; downLoadMap is read and
     * written here.
     */
    public void execute(Activity activity, HashMap<Long, DownLoadState> downLoadMap) {
        String url = null;
        if(msg.getMsgType() == 2) {
            AudioMsg audioMsg = (AudioMsg) msg;
            url = audioMsg.getRemoteUrl();
            // The local path is taken from the remote URL before it is rewritten, so the file name
            // does not depend on the rewritten request.
            mFilePath = ChatUtils.getMsgFilePath(url);
            
            url = buildAudioUrl(url);
            
            // An existing local copy of the audio is reported at once, without touching
            // downLoadMap or the network.
            String localPath = audioMsg.getLocalUrl();
            if(!TextUtils.isEmpty(localPath)) {
                File testFile = new File(localPath);
                if(testFile.exists()) {
                    onFinished(localPath);
                    return;
                }
            }
        } else if(msg.getMsgType() == 1) {
            url = ((ImageMsg)msg).getRemoteUrl();
            mFilePath = ChatUtils.getMsgFilePath(url);
        }
        if(!TextUtils.isEmpty(mFilePath)) {
            File testFile = new File(mFilePath);
            // A file on disk is reused only when no download has been recorded for this id; an
            // entry in the map forces a fresh download that overwrites the file.
            if(!downLoadMap.containsKey(msg.getMsgId()) && testFile.exists()) {
                onFinished(mFilePath);
            } else {

                DownLoadState downLoadState = new DownLoadState();
                downLoadState.mState = DownLoadState.DOWNLOADING;
                downLoadState.mRetryNum = 1;

                // Replaces any earlier state stored for this message id.
                downLoadMap.put(msg.getMsgId(), downLoadState);

                AsyncDownloadTask downloadTask = new AsyncDownloadTask(activity, url,
                        mFilePath, this);
                LogUtils.logDebug("ChatFragment", "url is "+url+"system time is " +System.currentTimeMillis());

                // Results come back on the UI thread through this object's listener methods.
                downloadTask.execute();
            }
        } else {
            // Reached when neither type matched or getMsgFilePath gave an empty path; with
            // mFilePath empty, onFailed does not reach the callback.
            onFailed(-1);
        }
    }

    /**
     * Deletes the file at mFilePath so a later execute does not reuse a partial download;
     * errorCode is an AsyncDownloadTask code or -1.
     */
    @Override
    public void onFailed(int errorCode) {
        if(!TextUtils.isEmpty(mFilePath)) {
            File file = new File(mFilePath);
            if(file.exists()) {
                file.delete();
            }
            callback.onFailed(msg, errorCode);
        }
    }

    /**
     * Only image messages store and forward progress; progress for audio is dropped.
     */
    @Override
    public void onProgress(int progress) {
        if(1 == msg.getMsgType()) {
            ImageMsg imageMsg = (ImageMsg) msg;
            imageMsg.setProgress(progress);
            callback.onProgress(progress);
        }
    }

    /**
     * filePath is either the existing local copy or the freshly downloaded file.
     */
    @Override
    public void onFinished(String filePath) {
        callback.onFinished(msg, filePath, view, autoPlay);
    }

    /**
     * Passes through to the callback with this task's message and autoPlay flag.
     */
    public void startAudioPlay(View view, String localPath) {
        callback.startAudioPlay(msg, view, localPath, autoPlay);
    }

    /**
     * Uses the view stored at construction, not one passed in.
     */
    public void stopAudioPlay() {
        callback.stopAudioPlay(view);
    }

    public static interface IAudoDownloadCallback {
        public void onFailed(ChatMsg msg, int errorCode);
        public void onProgress(int progress);
        public void onFinished(ChatMsg msg, String localPath, View view, boolean autoPlay);
        public void startAudioPlay(ChatMsg msg, View view, String localPath, boolean autoPlay);
        public void stopAudioPlay(View view);
    }
}
