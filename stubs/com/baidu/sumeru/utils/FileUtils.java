// Stand-in for the web runtime's file helper com.baidu.sumeru.utils.FileUtils
// (outside code, not in the repository).
package com.baidu.sumeru.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /** The text (UTF-8) of an asset; "" when it cannot be read. */
    public static String getFromAssets(Context context, String path) {
        if (context == null || path == null) {
            return "";
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e("FileUtils", "cannot read asset %s: %s", path, e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
