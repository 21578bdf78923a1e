/* Stand-in for the IM SDK's GetChatObjectInfoForRecordManager (only its log tag is used). */
package com.baidu.android.imsdk;

public class GetChatObjectInfoForRecordManager {
    public static final String TAG = "GetChatObjectInfoForRecordManager";
}
