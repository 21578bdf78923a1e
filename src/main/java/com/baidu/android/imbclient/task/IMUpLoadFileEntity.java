package com.baidu.android.imbclient.task;

import org.apache.http.entity.FileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传文件的请求体，写出时按百分比回报进度
 */
public class IMUpLoadFileEntity extends FileEntity {

    private AsyncUploadTask.IUploadTransferListener mListener;

    public IMUpLoadFileEntity(File file, String contentType) {
        super(file, contentType);
    }

    public void setTransferListener(AsyncUploadTask.IUploadTransferListener listener) {
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        long total = file.length();
        long sent = 0;
        int lastPercent = -1;
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sent += n;
                int percent = total == 0 ? 100 : (int) (sent * 100 / total);
                if (mListener != null && percent != lastPercent) {
                    lastPercent = percent;
                    mListener.onProgress(percent);
                }
            }
            out.flush();
        } finally {
            in.close();
        }
    }
}
