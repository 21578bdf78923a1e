/*
 * Stand-in replacing xUtils 2's HttpHandler: the handle of an asynchronous request. After
 * cancel() the callback hears nothing more, and a download stops at its next chunk.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
