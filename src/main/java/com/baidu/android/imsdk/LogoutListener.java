/*
 * Logout callback that cleans up only on success (code 0): it clears the stored token and uid,
 * disconnects, and waits 200 ms. Successes and failures are both forwarded to the wrapped listener
 * if there is one. Login results are ignored.
 */
package com.baidu.android.imsdk;

import android.content.Context;

import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.account.ILoginListener;

public final class LogoutListener implements ILoginListener {
	final Context context;
	final ILoginListener listener;
	
	public LogoutListener(Context context, ILoginListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public final void onLoginResult(int resultCode, String msg) {
	}

	@Override
	public final void onLogoutResult(int errorCode, String errMsg) {
	    if (errorCode == 0) {
	        AccountManager.clearToken(context);
	        AccountManager.clearUid(context);
	        AccountManager.disconnect(context);
	        try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
	    }
		// 通知回调
	    if (listener != null) {
	    	// Forwards the original code and message unchanged, after any cleanup has finished.
	    	listener.onLogoutResult(errorCode, errMsg);
	    }
	}
}
