/*
 * Stand-in for litesuits' TaskExecutor (android-lite-async): start(Runnable) runs on a shared
 * pool of background daemon threads; startDelayedTask(SimpleTask, delay, unit) executes the task
 * after the delay, timed on the main looper.
 */
package com.litesuits.android.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static ExecutorService pool;

    private static synchronized ExecutorService pool() {
        if (pool == null) {
            pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "lite-async");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return pool;
    }

    public static void start(Runnable runnable) {
        pool().execute(runnable);
    }

    public static void startDelayedTask(final SimpleTask<?> task, long delay, TimeUnit unit) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, unit.toMillis(delay));
    }
}
