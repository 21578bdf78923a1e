/*
 * Stand-in replacing xUtils 2's HttpRequest. The app uses only its HttpMethod enum.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    /**
     * Lists five methods; xUtils's HttpMethod also has others, such as OPTIONS and TRACE.
     */
    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD
    }
}
