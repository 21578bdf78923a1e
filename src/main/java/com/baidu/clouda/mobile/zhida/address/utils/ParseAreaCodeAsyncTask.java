/*
 * Runs ShopAddressHelper's parseAreaCode on a background thread and calls the listener's
 * onPreExecute before it and onPostExecute after it, both on the main thread; a null listener is
 * allowed.
 */
package com.baidu.clouda.mobile.zhida.address.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.clouda.mobile.zhida.address.ShopAddressHelper;

/**
 * 后台解析行政区域编码（assets/areacode.json），前后通知监听者
 */
public class ParseAreaCodeAsyncTask extends AsyncTask<Void, Void, Void> {

    public interface ParseAreaCodeListener {
        void onPreExecute();

        void onPostExecute();
    }

    private final Context context;
    private final ParseAreaCodeListener listener;

    public ParseAreaCodeAsyncTask(Context context, ParseAreaCodeListener listener) {
        // Only the application context is kept, so a running task does not hold an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The task returns no result; when onPostExecute fires, listeners read the parsed data
        // from ShopAddressHelper.
        ShopAddressHelper.getInstance(context).parseAreaCode();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onPostExecute();
        }
    }
}
