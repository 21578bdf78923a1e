/*
 * Stand-in for the feedback SDK's StorageInfo: free bytes on the data partition.
 */
package com.baidu.ufosdk.info;

import android.os.Environment;

public class StorageInfo {

    public static long getFreeSpace() {
        try {
            return Environment.getDataDirectory().getUsableSpace();
        } catch (Exception e) {
            return 0;
        }
    }
}
