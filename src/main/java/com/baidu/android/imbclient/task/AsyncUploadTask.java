/*
 * Uploads one local file with an HTTP PUT on a background thread and returns the result together
 * with the caller's uploadId and path. doInBackground rejects an empty URL (1002) or a missing
 * network (1001), then upload() checks the file, sets 30-second timeouts, and sends the file with
 * a fixed JPEG content type and the supplied Authorization and x-bce-date values. The body is an
 * IMUpLoadFileEntity that is handed the listener, so any progress reaches the listener through it.
 * onPostExecute maps 0 to onFinished and any other code to onFailed on the UI thread.
 */
package com.baidu.android.imbclient.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.imsdk.internal.Constants;
import com.baidu.clouda.mobile.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class AsyncUploadTask extends AsyncTask<Void, Integer, Integer> {

    private static final int TIMEOUT_MS = 30000;
    private Context context;
    private String url;
    private String filePath;
    /**
     * Not read by the task itself; it is passed back in both callbacks so the caller can match
     * results to requests.
     */
    private int uploadId;
    private IUploadTransferListener listener;
    /**
     * Sent as-is in the Authorization header; the task neither builds nor checks it.
     */
    private String authorization;
    /**
     * Sent as-is in the x-bce-date header.
     */
    private String bceDate;

    public AsyncUploadTask(Context context, int uploadId, String url, String filePath, String authorization, String bceDate, IUploadTransferListener listener) {
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.uploadId = uploadId;
        this.filePath = filePath;
        this.authorization = authorization;
        this.bceDate = bceDate;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        if (TextUtils.isEmpty(url)) {
            return 1002;
        }
        if (ConnectManager.isNetworkConnected(context)) {
            return upload();
        } else {
            return 1001;
        }
    }

    /**
     * Returns 0 on success, 1007 when the path is missing or is a directory, and 1008 for a
     * rejected status or an I/O failure.
     */
    private Integer upload() {
        int ret = 0;
        try {
            File file = new File(filePath);
            // Checked before any network work, so a bad path fails quickly with its own code.
            if (!file.exists() || file.isDirectory()) {
                return 1007;
            }

            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
            HttpClientParams.setRedirecting(httpParams, true);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);

            HttpClient httpClient = new DefaultHttpClient(httpParams);

            HttpPut httpPut = new HttpPut(url);
            // The content type is always image/jpeg, whatever the file holds.
            httpPut.setHeader("Content-type", "image/jpeg");
            httpPut.setHeader("Authorization", authorization);
            httpPut.setHeader("x-bce-date", bceDate);
            // Logged outside the debug-mode check used by the other debug logs.
            LogUtils.debugNoTag("mxBceData is %s", bceDate);

            IMUpLoadFileEntity entity = new IMUpLoadFileEntity(file, "UTF-8");
            entity.setTransferListener(listener);
            httpPut.setEntity(entity);
            if (Constants.isDebugMode()) {
                LogUtils.debugNoTag("startUPload" + System.currentTimeMillis());
            }

            // Blocks until the server replies; the entity writes the file body during this call.
            HttpResponse httpResponse = httpClient.execute(httpPut);
            // Only 200 and 201 count as success; any other status gives 1008.
            if (httpResponse.getStatusLine().getStatusCode() == 200
                    || httpResponse.getStatusLine().getStatusCode() == 201) {
                LogUtils.debugNoTag("upload success !");

            } else { // 如果失败
                LogUtils.debugNoTag("upload failed ! code:" + httpResponse.getStatusLine().getStatusCode());
                ret = 1008;

            }

        } catch (ConnectTimeoutException e) {
            // ConnectTimeoutException and FileNotFoundException are subclasses of IOException, so
            // they sit before it, and all three give the same 1008.
            LogUtils.errorNoTag("doUpload: %s", e);
            ret = 1008;
        } catch (FileNotFoundException e) {
            LogUtils.errorNoTag("doUpload: %s", e);
            ret = 1008;
        } catch (IOException e) {
            LogUtils.errorNoTag("doUpload: %s", e);
            ret = 1008;
        }
        return ret;
    }

    /**
     * Runs on the UI thread once upload() or doInBackground has returned.
     */
    @Override
    protected void onPostExecute(Integer result) {
        if (result.equals(0)) {
            notifyFinished();
        } else {
            notifyFailed(result);
        }
    }

    /**
     * Passes the code, uploadId and filePath; listener exceptions are logged and swallowed.
     */
    private void notifyFailed(int ret) {
        try {
            if (listener != null) {
                listener.onFailed(ret, uploadId, filePath);
            }
            if (Constants.isDebugMode()) {
                LogUtils.debugNoTag("finishUPload failed:" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            LogUtils.errorNoTag("notifyFailed:", e);
        }
    }

    /**
     * Reports the same uploadId and filePath the task was built with.
     */
    private void notifyFinished() {
        try {
            if (listener != null) {
                listener.onFinished(uploadId, filePath);
            }
            if (Constants.isDebugMode()) {
                LogUtils.debugNoTag("finishUPload sucess:" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            LogUtils.errorNoTag("notifyFinished:", e);
        }
    }

    /**
     * Only the entity can call onProgress; the task itself calls onFinished and onFailed.
     */
    public interface IUploadTransferListener {
        public void onFinished(int uploadId, String path);

        public void onFailed(int errorCode, int uploadId, String path);

        public void onProgress(int progress);
    }
}
