/*
 * Streams a file into an HTTP request body in 4096-byte chunks. After each chunk it reports the
 * percentage sent to an optional IUploadTransferListener, skipping a value equal to the last one
 * reported.
 */
package com.baidu.android.imbclient.task;

import org.apache.http.entity.FileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传用的文件实体：边写边报告进度（0-100）。
 */
public class IMUpLoadFileEntity extends FileEntity {
    private AsyncUploadTask.IUploadTransferListener listener;

    public IMUpLoadFileEntity(File file, String contentType) {
        super(file, contentType);
    }

    public void setTransferListener(AsyncUploadTask.IUploadTransferListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        long total = file.length();
        long sent = 0;
        int lastPercent = -1;
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                sent += n;
                // For a 10000-byte file, chunks of 4096 give 40 and then 81, and the last chunk
                // gives 100. lastPercent starting at -1 makes the first chunk always report, and
                // the total > 0 check avoids dividing by zero.
                int percent = total > 0 ? (int) (sent * 100 / total) : 100;
                if (listener != null && percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent);
                }
            }
            out.flush();
        } finally {
            // The input stream is closed even if a write throws; out is left open for the caller.
            in.close();
        }
    }
}
