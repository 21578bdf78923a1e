/* Stand-in for the IM SDK's IGenBosObjectUrlListener (urls: "put_url", "get_url"). */
package com.baidu.android.imsdk.chatmessage;

import com.baidu.android.imsdk.IMListener;

import java.util.Map;

public interface IGenBosObjectUrlListener extends IMListener {
    void onGenBosObjectUrlListener(int errorCode, String errorMsg, String authorization, String xBceDate,
            Map<String, String> urls);
}
