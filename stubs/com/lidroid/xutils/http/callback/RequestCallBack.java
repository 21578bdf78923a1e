/*
 * Stand-in replacing xUtils 2's RequestCallBack: what HttpUtils tells about an asynchronous
 * request, always on the main thread. onLoading reports download progress in bytes (total is -1
 * when the server gives no length).
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Has no onCancelled, which xUtils's RequestCallBack has, so a cancelled request here ends without
 * any call.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
