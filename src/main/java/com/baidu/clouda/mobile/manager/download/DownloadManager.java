/*
 * Starts downloads with the shared xUtils HttpUtils and records each one as a DownloadInfo row,
 * saved before the request starts. A wrapping callback copies progress into that DownloadInfo,
 * then forwards every event to the caller's callback. On success or failure it drops the request
 * handle. mHandlers maps each running DownloadInfo to its HttpHandler, so removeDownload can
 * cancel the request before deleting the row.
 */
package com.baidu.clouda.mobile.manager.download;

import android.content.Context;

import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理：下载记录存入数据库，进度和结果转给调用方的回调
 */
public class DownloadManager {
    private final DbUtils mDb;
    /**
     * Keyed by DownloadInfo, so lookups use DataEntity's equals and hashCode; the instance
     * returned by addNewDownload always finds its own entry.
     */
    private final Map<DownloadInfo, HttpHandler<File>> mHandlers = new HashMap<DownloadInfo, HttpHandler<File>>();

    DownloadManager(Context context) {
        mDb = InstanceUtils.getDbUtilsInstance(context);
    }

    public DownloadInfo addNewDownload(String url, String fileName, String target, boolean autoResume,
                                       boolean autoRename, final RequestCallBack<File> callback) throws DbException {
        final DownloadInfo info = new DownloadInfo();
        info.downloadUrl = url;
        info.fileName = fileName;
        info.fileSavePath = target;
        info.autoResume = autoResume;
        info.autoRename = autoRename;
        // Saved before any request is made: if the save throws a DbException, no download starts
        // and the caller gets the exception.
        mDb.saveOrUpdate(info);
        HttpHandler<File> handler = InstanceUtils.getHttpUtilsInstance().download(url, target, autoResume,
                autoRename, new RequestCallBack<File>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Only the in-memory fields are updated; progress is not written back to
                        // the database here.
                        info.fileLength = total;
                        info.progress = current;
                        callback.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The handle is dropped before the caller is told, so a removeDownload
                        // made from the caller's callback finds no handle to cancel and only
                        // deletes the row.
                        mHandlers.remove(info);
                        callback.onSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mHandlers.remove(info);
                        callback.onFailure(error, msg);
                    }
                });
        mHandlers.put(info, handler);
        return info;
    }

    /**
     * 取消下载并删除记录
     */
    public void removeDownload(DownloadInfo info) throws DbException {
        HttpHandler<File> handler = mHandlers.remove(info);
        if (handler != null) {
            handler.cancel();
        }
        // The row is deleted whether or not a running request was found.
        mDb.delete(info);
    }
}
