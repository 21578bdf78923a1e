/*
 * Stand-in replacing xUtils 2's HttpUtils, built on java.net.HttpURLConnection.
 * - send: runs the request on a small fixed pool and tells the RequestCallBack on the main
 *   looper (onStart, then onSuccess with the body as a String, or onFailure).
 * - sendSync: runs the request on the calling thread.
 * - download: GETs the url into the target file, with onLoading progress; onSuccess gets the File.
 * The url is used as given (GET parameters are already in it). POST and PUT send the
 * RequestParams as the body. The timeout given applies to connecting and to each read.
 * An answer of 300 or more fails with its status, a read timeout with 408, a connection that
 * could not be made with 0.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final int POOL_SIZE = 3;
    /**
     * Progress reaches onLoading at most every 100 ms in this stub, while xUtils 2's
     * RequestCallBack defaults to a 1000 ms rate that the callback can change.
     */
    private static final long PROGRESS_INTERVAL_MS = 100;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE, r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private final int timeout;

    /**
     * This stub has no retry handler and no response cache, so a failed request is not tried again
     * and every GET goes to the network; xUtils 2 retries (three times by default) and caches GET
     * answers for a short time.
     */
    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    public <T> HttpHandler<T> send(final HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<T> callback) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        final Handler main = new Handler(Looper.getMainLooper());
        post(main, handler, callback::onStart);
        EXECUTOR.execute(() -> {
            try {
                ResponseStream response = sendSync(method, url, params);
                @SuppressWarnings("unchecked")
                T body = (T) response.readString();
                post(main, handler, () -> callback.onSuccess(new ResponseInfo<T>(body)));
            } catch (HttpException e) {
                post(main, handler, () -> callback.onFailure(e, e.getMessage()));
            } catch (IOException | RuntimeException e) {
                HttpException error = new HttpException(0, e.toString());
                post(main, handler, () -> callback.onFailure(error, error.getMessage()));
            }
        });
        return handler;
    }

    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpURLConnection conn = connect(method, url, params, 0);
        try {
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out, null, null, 0, 0);
                // The whole body is read into memory before returning, whereas xUtils 2's
                // ResponseStream reads from the still open response.
                return new ResponseStream(out.toByteArray(), charsetOf(conn.getContentType()));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw failure(e, true);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * With autoResume an existing target is continued from its length when the server answers
     * the Range request with 206; otherwise it is written anew. With autoRename the file takes
     * the name of the answer's Content-Disposition, if any, in the same folder.
     */
    public HttpHandler<File> download(final String url, final String target,
            final boolean autoResume, final boolean autoRename,
            final RequestCallBack<File> callback) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        final Handler main = new Handler(Looper.getMainLooper());
        post(main, handler, callback::onStart);
        EXECUTOR.execute(() -> {
            try {
                File file = downloadSync(url, new File(target), autoResume, autoRename, handler,
                        callback, main);
                if (file != null) {
                    post(main, handler, () -> callback.onSuccess(new ResponseInfo<File>(file)));
                }
            } catch (HttpException e) {
                post(main, handler, () -> callback.onFailure(e, e.getMessage()));
            } catch (RuntimeException e) {
                HttpException error = new HttpException(0, e.toString());
                post(main, handler, () -> callback.onFailure(error, error.getMessage()));
            }
        });
        return handler;
    }

    /** Returns null when cancelled. */
    private File downloadSync(String url, File file, boolean autoResume, boolean autoRename,
            HttpHandler<File> handler, RequestCallBack<File> callback, Handler main)
            throws HttpException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long existing = autoResume && file.exists() ? file.length() : 0;
        HttpURLConnection conn = connect(HttpMethod.GET, url, null, existing);
        try {
            boolean append = existing > 0
                    && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            long start = append ? existing : 0;
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : start + length;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            boolean done;
            try {
                done = copy(in, out, handler, progress(main, handler, callback), start, total);
            } finally {
                out.close();
                in.close();
            }
            if (!done) {
                return null;
            }
            String name = autoRename
                    ? fileNameOf(conn.getHeaderField("Content-Disposition")) : null;
            if (name != null) {
                File renamed = new File(file.getParentFile(), name);
                if (file.renameTo(renamed)) {
                    file = renamed;
                }
            }
            return file;
        } catch (IOException e) {
            throw failure(e, true);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Opens the connection, sends the body and checks the status. rangeFrom > 0 asks for the
     * rest of a resource from that byte on.
     */
    private HttpURLConnection connect(HttpMethod method, String url, RequestParams params,
            long rangeFrom) throws HttpException {
        boolean connected = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            if (rangeFrom > 0) {
                conn.setRequestProperty("Range", "bytes=" + rangeFrom + "-");
            }
            boolean hasBody = method == HttpMethod.POST || method == HttpMethod.PUT;
            if (hasBody) {
                conn.setDoOutput(true);
                if (params != null) {
                    conn.setRequestProperty("Content-Type", params.getContentType());
                }
            }
            conn.connect();
            connected = true;
            if (hasBody) {
                // The body is written with no onLoading report in this stub, unlike xUtils 2,
                // which reports upload progress with isUploading true.
                OutputStream out = conn.getOutputStream();
                try {
                    if (params != null) {
                        params.writeBody(out);
                    }
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                String message = "HTTP " + status + " " + conn.getResponseMessage();
                conn.disconnect();
                throw new HttpException(status, message);
            }
            return conn;
        } catch (IOException e) {
            throw failure(e, connected);
        }
    }

    private static HttpException failure(IOException e, boolean connected) {
        int code = connected && e instanceof SocketTimeoutException ? 408 : 0;
        return new HttpException(code, e.toString());
    }

    /**
     * Copies in to out. With a handler it stops (returning false) once the handler is
     * cancelled; with a progress runnable it reports at most every PROGRESS_INTERVAL_MS and at
     * the end.
     */
    private static boolean copy(InputStream in, OutputStream out, HttpHandler<?> handler,
            Progress progress, long start, long total) throws IOException {
        byte[] buffer = new byte[8192];
        long current = start;
        long lastReport = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (handler != null && handler.isCancelled()) {
                return false;
            }
            out.write(buffer, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (progress != null && now - lastReport >= PROGRESS_INTERVAL_MS) {
                lastReport = now;
                progress.report(total, current);
            }
        }
        if (progress != null) {
            progress.report(total, current);
        }
        return true;
    }

    private static Progress progress(Handler main, HttpHandler<?> handler,
            RequestCallBack<?> callback) {
        return (total, current) -> post(main, handler,
                () -> callback.onLoading(total, current, false));
    }

    private static void post(Handler main, HttpHandler<?> handler, Runnable r) {
        main.post(() -> {
            if (!handler.isCancelled()) {
                r.run();
            }
        });
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        int i = disposition.toLowerCase().indexOf("filename=");
        if (i < 0) {
            return null;
        }
        String name = disposition.substring(i + "filename=".length()).split(";")[0]
                .replace("\"", "").trim();
        name = new File(name).getName();
        return name.isEmpty() ? null : name;
    }

    private interface Progress {
        void report(long total, long current);
    }
}
