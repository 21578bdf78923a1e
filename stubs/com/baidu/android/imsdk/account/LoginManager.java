/*
 * Stand-in for the IM SDK's account.LoginManager (not the app's clouda.mobile.login.LoginManager):
 * the login state of the SDK's connection.
 */
package com.baidu.android.imsdk.account;

import android.content.Context;

public class LoginManager {
    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** Tells the listener the connection is logged in; false: no service restart needed. */
    public boolean loginInternal(ILoginListener listener) {
        if (listener != null) {
            listener.onLoginResult(0, "Sucess!");
        }
        return false;
    }

    public void logoutInternal(ILoginListener listener) {
        if (listener != null) {
            listener.onLogoutResult(0, "Sucess!");
        }
    }
}
