/*
 * Static helpers that check whether a file exists on external storage and report free space in
 * kilobytes, both depending on whether external storage is mounted.
 */
package com.baidu.sumeru.nuwa.plugin;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DirectoryManager {

    private static final String TAG = "DirectoryManager";

    protected static boolean testFileExists(String name) {
        boolean status;
        if (testSaveLocationExists() && !name.equals("")) {
            if (name.startsWith("file://")) {
                name = name.substring(7);
            }
            String directory = Environment.getExternalStorageDirectory().toString();
            if (!name.startsWith(directory) && !name.startsWith("sdcard") && !name.startsWith("/sdcard"))
                name = directory + File.separator + name;
            directory = directory.toString();
            File path = null;
            if (name.startsWith(directory) || name.startsWith("sdcard") || name.startsWith("/sdcard")) {
                path = new File(name);
            } else {
                path = new File(directory + "/" + name);
            }
            status = path.exists();
        } else {
            status = false;
        }
        return status;
    }

    /**
     * Returns external free space when storage is mounted, otherwise the root filesystem's free
     * space when checkInternal is true, and -1 as a marker when neither applies.
     */
    protected static long getFreeDiskSpace(boolean checkInternal) {
        String status = Environment.getExternalStorageState();
        long freeSpace = 0;
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            freeSpace = getAvailableKb(Environment.getExternalStorageDirectory().getPath());
        } else if (checkInternal) {
            freeSpace = getAvailableKb("/");
        } else {
            freeSpace = -1;
        }
        return freeSpace;
    }

    private static long getAvailableKb(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Multiplying before dividing keeps the sub-kilobyte part, e.g. 1000 blocks of 4096 bytes
        // give 4096000 / 1024 = 4000 KB; long arithmetic avoids int overflow on large volumes.
        return availableBlocks * blockSize / 1024;
    }

    protected static boolean testSaveLocationExists() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return sdCardExist;
    }

    /**
     * Keeps a path that already starts with defaultPath or an sdcard prefix, otherwise joins it to
     * defaultPath with a slash.
     */
    private static File resolvePath(String defaultPath, String inputedPath) {
        if (inputedPath.startsWith(defaultPath) || inputedPath.startsWith("sdcard")
                || inputedPath.startsWith("/sdcard")) {
            return new File(inputedPath);
        } else {
            return new File(defaultPath + "/" + inputedPath);
        }
    }

}
