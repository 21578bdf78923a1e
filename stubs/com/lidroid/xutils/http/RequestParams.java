/*
 * Stand-in replacing xUtils 2's RequestParams: the body parameters of a POST or PUT request.
 * Without a file they go as application/x-www-form-urlencoded (UTF-8), with one as
 * multipart/form-data. A parameter whose value is null is left out.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes its own body through getContentType and writeBody, whereas xUtils 2's RequestParams
 * exposes the body as an HttpEntity from getEntity and has neither of these methods.
 */
public class RequestParams {
    private static final String CHARSET = "UTF-8";

    private final List<Param> params = new ArrayList<Param>();
    private final String boundary = "----StandInBoundary" + Long.toHexString(System.nanoTime());
    private boolean multipart;

    public void addBodyParameter(String name, String value) {
        if (value != null) {
            params.add(new Param(name, value, null, null));
        }
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        if (file != null) {
            params.add(new Param(name, null, file, mimeType));
            multipart = true;
        }
    }

    /** The Content-Type header for the body that writeBody writes. */
    public String getContentType() {
        return multipart ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=" + CHARSET;
    }

    /** Writes the body; HttpUtils calls it. */
    public void writeBody(OutputStream out) throws IOException {
        if (!multipart) {
            StringBuilder sb = new StringBuilder();
            for (Param p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.name, CHARSET)).append('=')
                        .append(URLEncoder.encode(p.value, CHARSET));
            }
            out.write(sb.toString().getBytes(CHARSET));
            return;
        }
        for (Param p : params) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(p.name).append('"');
            if (p.file != null) {
                head.append("; filename=\"").append(p.file.getName()).append("\"\r\n");
                head.append("Content-Type: ")
                        .append(p.mimeType != null ? p.mimeType : "application/octet-stream");
            } else {
                head.append("\r\nContent-Type: text/plain; charset=").append(CHARSET);
            }
            head.append("\r\n\r\n");
            out.write(head.toString().getBytes(CHARSET));
            if (p.file != null) {
                InputStream in = new FileInputStream(p.file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write(p.value.getBytes(CHARSET));
            }
            out.write("\r\n".getBytes(CHARSET));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
    }

    private static class Param {
        final String name;
        final String value;
        final File file;
        final String mimeType;

        Param(String name, String value, File file, String mimeType) {
            this.name = name;
            this.value = value;
            this.file = file;
            this.mimeType = mimeType;
        }
    }
}
