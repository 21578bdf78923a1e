package com.baidu.clouda.mobile.component.selector;

import android.text.TextUtils;

/**
 * Helpers for the image selector.
 */
public final class MultiImageUtils {

    private MultiImageUtils() {
    }

    /**
     * Turns a local file path into a URI the image loader reads ("file://" + path). A value that
     * already has a scheme is returned unchanged; null or empty gives "".
     */
    public static String buildImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.contains("://")) {
            return path;
        }
        return "file://" + path;
    }
}
