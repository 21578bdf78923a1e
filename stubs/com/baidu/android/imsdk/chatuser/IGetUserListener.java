/* Stand-in for the IM SDK's IGetUserListener. */
package com.baidu.android.imsdk.chatuser;

import com.baidu.android.imsdk.IMListener;

public interface IGetUserListener extends IMListener {
    void onGetUserResult(int errorCode, ChatUser user);
}
