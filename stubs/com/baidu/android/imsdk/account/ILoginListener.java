/* Stand-in for the IM SDK's ILoginListener. */
package com.baidu.android.imsdk.account;

import com.baidu.android.imsdk.IMListener;

public interface ILoginListener extends IMListener {
    void onLoginResult(int errorCode, String msg);

    void onLogoutResult(int errorCode, String msg);
}
