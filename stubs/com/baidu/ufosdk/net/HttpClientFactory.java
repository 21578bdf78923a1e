/*
 * Stand-in for the feedback SDK's HttpClientFactory. The caller (FeedbackViewPagerActivity)
 * needs an Apache HttpClient, so this gives a new plain DefaultHttpClient (20 s timeouts) that
 * goes straight to the URL it is given.
 */
package com.baidu.ufosdk.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {

    public static HttpClient getClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        return new DefaultHttpClient(params);
    }
}
