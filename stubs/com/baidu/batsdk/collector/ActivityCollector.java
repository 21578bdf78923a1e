// Stand-in for the crash/feedback SDK's collector com.baidu.batsdk.collector.ActivityCollector
// (outside code, not in the repository): follows which activities start and stop, so a crash
// record can name the screen it happened on.
package com.baidu.batsdk.collector;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;

public final class ActivityCollector {

    private static final int HISTORY = 10;

    private static final LinkedList<String> history = new LinkedList<String>();

    private static String current = null;

    private ActivityCollector() {
    }

    public static void init(Application application) {
        synchronized (history) {
            history.clear();
            current = null;
        }
    }

    public static void doActivityStart(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (history) {
            current = activity.getClass().getName();
            add("start " + current);
        }
    }

    public static void doActivityStop(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (history) {
            String name = activity.getClass().getName();
            if (name.equals(current)) {
                current = null;
            }
            add("stop " + name);
        }
    }

    private static void add(String entry) {
        history.addLast(System.currentTimeMillis() + " " + entry);
        while (history.size() > HISTORY) {
            history.removeFirst();
        }
    }

    static String getCurrent() {
        synchronized (history) {
            return current;
        }
    }

    static String getHistory() {
        synchronized (history) {
            StringBuilder sb = new StringBuilder();
            for (String s : history) {
                sb.append(s).append('\n');
            }
            return sb.toString();
        }
    }
}
