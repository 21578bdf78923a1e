// Stand-in for the crash/feedback SDK's record files com.baidu.batsdk.sender.RecordStore
// (outside code, not in the repository): gzip'd crash records in <files>/batsdk_records, and the
// encoding of the app-count body (a JSON object of the parameters).
package com.baidu.batsdk.sender;

import android.content.Context;

import com.baidu.batsdk.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public final class RecordStore {

    private static final String DIR_NAME = "batsdk_records";

    private static final String SUFFIX = ".gz";

    private RecordStore() {
    }

    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The parameters as a JSON object text. */
    public static String encodeParams(HashMap params) {
        return params == null ? "{}" : new JSONObject(params).toString();
    }

    /**
     * Names of the stored records, oldest first. Empty while AppConfig.isOnline is false, so
     * records stay on the device.
     */
    public static List<String> listFiles(Context context) {
        List<String> result = new ArrayList<String>();
        if (!AppConfig.isOnline) {
            return result;
        }
        String[] names = dir(context).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(SUFFIX)) {
                    result.add(name);
                }
            }
        }
        return result;
    }

    /** The stored (gzip) bytes of a record, or null. */
    public static byte[] readRecord(Context context, String fileName) {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(dir(context), fileName));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void deleteFile(Context context, String fileName) {
        new File(dir(context), fileName).delete();
    }

    /** Writes a record (gzip of the UTF-8 text); used by CrashHandler. */
    public static boolean saveRecord(Context context, String record) {
        File file = new File(dir(context), System.currentTimeMillis() + "_" + System.nanoTime() % 100000 + SUFFIX);
        GZIPOutputStream out = null;
        try {
            out = new GZIPOutputStream(new FileOutputStream(file));
            out.write(record.getBytes("UTF-8"));
            out.finish();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
