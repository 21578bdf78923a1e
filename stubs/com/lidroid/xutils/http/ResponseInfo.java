/*
 * Stand-in replacing xUtils 2's ResponseInfo: the result of a successful request, handed to
 * RequestCallBack.onSuccess (the body as a String, or the downloaded File).
 */
package com.lidroid.xutils.http;

/**
 * Keeps only the result; xUtils's ResponseInfo also carries the status code, the content type and
 * length, and whether the result came from the cache.
 */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
