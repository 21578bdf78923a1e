package com.baidu.android.imbclient.task;

import org.apache.http.entity.FileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传文件的请求体：边写边把进度（百分比）报给监听者
 */
public class IMUpLoadFileEntity extends FileEntity {

    private AsyncUploadTask.IUploadTransferListener transferListener;

    public IMUpLoadFileEntity(File file, String charset) {
        super(file, "binary/octet-stream; charset=" + charset);
    }

    public void setTransferListener(AsyncUploadTask.IUploadTransferListener listener) {
        this.transferListener = listener;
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
                int percent = total > 0 ? (int) (sent * 100 / total) : 100;
                if (transferListener != null && percent != lastPercent) {
                    lastPercent = percent;
                    transferListener.onProgress(percent);
                }
            }
            out.flush();
        } finally {
            in.close();
        }
    }
}
