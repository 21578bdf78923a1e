/*
 * Downloads one URL into a local file on a background thread and reports progress and the outcome
 * to an optional listener on the UI thread. doInBackground checks the URL and the network, sends
 * an HTTP GET with 30-second timeouts, and streams the body into filePath while publishing
 * whole-percent progress. It returns 0 on success or a numeric code on failure: 1002 for an empty
 * URL, 1001 when offline, and 1003 for a non-200 reply, a missing body stream or any I/O error.
 * onPostExecute turns that code into onFinished or onFailed, and onProgressUpdate forwards each
 * published percentage.
 */
package com.baidu.android.imbclient.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.imsdk.internal.Constants;
import com.baidu.clouda.mobile.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * An AsyncTask instance can be executed only once, so every download needs a new task object.
 */
public class AsyncDownloadTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Used for both the connect timeout and the socket read timeout, so a transfer fails after 30
     * s without incoming data, not after 30 s in total.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * Bytes per read; progress is also recomputed once per chunk of this size.
     */
    private static final int BUFFER_SIZE = 1024;
    private Context context;
    private String url;
    private String filePath;
    /**
     * May be null, in which case results are only logged.
     */
    private IDownLoadTransferListener listener;

    public AsyncDownloadTask(Context context, String url, String filePath, IDownLoadTransferListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.filePath = filePath;
    }

    /**
     * Checks run in order: empty URL, then network state, then the request, and the first failing
     * check decides the code.
     */
    @Override
    protected Integer doInBackground(Void... arg0) {
        if (TextUtils.isEmpty(url)) {
            return 1002;
        }
        if (ConnectManager.isNetworkConnected(context)) {
            HttpResponse response = null;
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            // Start time, used only to log elapsed seconds (milliseconds divided by 1000f) in
            // debug mode.
            long t1 = System.currentTimeMillis();
            try {
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MS);
                HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MS);
                // Redirects are followed, so a 3xx reply normally ends at the final 200 response.
                HttpClientParams.setRedirecting(httpParameters, true);
                HttpConnectionParams.setTcpNoDelay(httpParameters, true);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpGet get = new HttpGet(url);
                response = httpclient.execute(get);
                if (Constants.isDebugMode()) {
                    if (response == null) {
                        LogUtils.debugNoTag("response is NULL. time:" + (System.currentTimeMillis() - t1) / 1000f);
                    } else {
                        LogUtils.debugNoTag("response:" + response.getStatusLine().getStatusCode() + " time:"
                                + (System.currentTimeMillis() - t1) / 1000f);
                    }
                }

                // Only 200 counts as success; any other status returns 1003 before the output file
                // is created.
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    // Negative when the server sends no length; progress then stays -1 and nothing
                    // is published.
                    long totalLenght = entity.getContentLength();
                    is = entity.getContent();
                    if (is == null) {
                        if (Constants.isDebugMode()) {
                            LogUtils.debugNoTag(filePath + " failed " + " time:"
                                    + (System.currentTimeMillis() - t1) / 1000f);
                        }
                        return 1003;
                    }

                    // Creates or truncates the file at filePath; if the parent directory is
                    // missing, the FileNotFoundException is an IOException and ends as 1003.
                    fileOutputStream = new FileOutputStream(filePath);

                    byte[] buffer = new byte[BUFFER_SIZE];
                    int length = 0;
                    long complete = 0;
                    int progress = -1;
                    int progress_new = -1;
                    while ((length = is.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, length);
                        complete += length;
                        // The multiplication is done in long before the division to keep
                        // precision, e.g. complete 1,024,000 of totalLenght 2,000,000 gives
                        // 102,400,000 / 2,000,000 = 51.
                        progress_new = totalLenght > 0 ? (int) (complete * 100 / totalLenght) : progress;
                        // Progress is capped at 99, so 100 is never published; completion is
                        // signalled only through onFinished.
                        if (progress_new >= 99) {
                            progress_new = 99;
                        }
                        // Publishing only on change limits UI updates to about one per percent,
                        // however large the file is.
                        if (progress_new != progress) {
                            progress = progress_new;
                            publishProgress(progress);
                            if (Constants.isDebugMode()) {
                                LogUtils.debugNoTag("progress:" + progress + " time:"
                                        + (System.currentTimeMillis() - t1) / 1000f);
                            }
                        }
                    }

                    if (Constants.isDebugMode()) {
                        LogUtils.debugNoTag(filePath + " finish " + " time:"
                                + (System.currentTimeMillis() - t1) / 1000f);
                    }
                    // Flushed before the finally block closes the stream, so all bytes reach the
                    // file before success is returned.
                    fileOutputStream.flush();

                } else {
                    return 1003;
                }

            } catch (ClientProtocolException e) {
                // After a partial write the file stays on disk; the listener's onFailed is left to
                // deal with it.
                if (Constants.isDebugMode()) { 
                    LogUtils.debugNoTag(filePath + " failed " + " time:" + (System.currentTimeMillis() - t1) / 1000f);
                }
                LogUtils.errorNoTag("DownloadTask:", e);
                return 1003;
            } catch (IOException e) {
                if (Constants.isDebugMode()) {
                    LogUtils.debugNoTag(filePath + " failed " + " time:" + (System.currentTimeMillis() - t1) / 1000f);
                }
                LogUtils.errorNoTag("DownloadTask:", e);
                return 1003;
            } finally {
                // Runs on every exit, including the early returns; a close failure is only logged
                // and does not change the returned code.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        LogUtils.errorNoTag("fileOutputStream close IOException:", e);
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        LogUtils.errorNoTag("isclose IOException:", e);
                    }
                }
            }
            // Reached only after read returns -1, meaning the whole body was written.
            return 0;
        } else {
            return 1001;
        }
    }

    /**
     * Runs on the UI thread with the single value passed to publishProgress; listener exceptions
     * are caught so they cannot reach the framework.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            if (listener != null) {
                listener.onProgress(values[0]);
            }
        } catch (Exception e) {
            LogUtils.errorNoTag("notifyProgress:", e);
        }
    }

    /**
     * Runs on the UI thread after doInBackground, mapping 0 to success and every other code to
     * failure.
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
     * Forwards the failure code unchanged; exceptions thrown by the listener are logged and
     * swallowed.
     */
    private void notifyFailed(int ret) {
        try {
            if (listener != null) {
                listener.onFailed(ret);
            }
        } catch (Exception e) {
            LogUtils.errorNoTag("notifyFailed:", e);
        }
    }

    /**
     * Passes back the same filePath the task was built with.
     */
    private void notifyFinished() {
        try {
            if (listener != null) {
                listener.onFinished(filePath);
            }
            if (Constants.isDebugMode()) {
                LogUtils.debugNoTag("donwLoad finshed sucess:" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            LogUtils.errorNoTag("notifyFinished:", e);
        }
    }

    /**
     * onProgress receives values from 0 to 99; onFailed receives the codes returned by
     * doInBackground.
     */
    public interface IDownLoadTransferListener {
        public void onFinished(String filePath);

        public void onFailed(int errorCode);

        public void onProgress(int progress);
    }
}
