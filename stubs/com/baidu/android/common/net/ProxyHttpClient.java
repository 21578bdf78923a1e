/*
 * Stand-in for android.common's ProxyHttpClient: a plain Apache DefaultHttpClient (no proxy,
 * see ConnectManager); close() shuts its connection manager down.
 */
package com.baidu.android.common.net;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

public class ProxyHttpClient extends DefaultHttpClient {

    public ProxyHttpClient(Context context) {
        this(context, null);
    }

    public ProxyHttpClient(Context context, ConnectManager connectManager) {
        super();
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
