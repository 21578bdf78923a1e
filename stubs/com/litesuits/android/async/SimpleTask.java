/*
 * Stand-in for litesuits' SimpleTask<T> (android-lite-async): onPreExecute() on the main
 * thread, doInBackground() on a TaskExecutor background thread, then onPostExecute(result)
 * posted to the main looper. If doInBackground throws, the error is logged and onPostExecute
 * is not called.
 */
package com.litesuits.android.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class SimpleTask<T> {

    protected void onPreExecute() {
    }

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }

    public void execute() {
        Runnable start = new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                TaskExecutor.start(new Runnable() {
                    @Override
                    public void run() {
                        final T result;
                        try {
                            result = doInBackground();
                        } catch (Throwable e) {
                            Log.e("SimpleTask", "doInBackground failed", e);
                            return;
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute(result);
                            }
                        });
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
    }
}
