/*
 * Stand-in replacing xUtils 2's ResponseStream: the answer of HttpUtils.sendSync, already read
 * in full.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;

/**
 * Holds the whole body as bytes; xUtils's ResponseStream extends InputStream over the open
 * response and also reports the status code.
 */
public class ResponseStream {
    private final byte[] body;
    private final String charset;

    public ResponseStream(byte[] body, String charset) {
        this.body = body;
        this.charset = charset;
    }

    public String readString() throws UnsupportedEncodingException {
        return new String(body, charset);
    }
}
