/*
 * Logs in with a token, first tearing down any existing session whose token differs. The teardown
 * keeps a fixed order: internal logout, cache clear, account logout, a 100 ms pause, disconnect, a
 * 200 ms pause, then clearing the session change cache. loginInternal then runs, and the token is
 * saved on the account manager and persisted. If loginInternal returns true, a method intent with
 * internal_login set is sent to the service.
 */
package com.baidu.android.imsdk;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.imsdk.account.AccountManagerImpl;
import com.baidu.android.imsdk.account.ILoginListener;
import com.baidu.android.imsdk.account.LoginManager;
import com.baidu.android.imsdk.chatmessage.ChatSessionChangeCache;
import com.baidu.android.imsdk.utils.LogUtils;
import com.baidu.android.imsdk.utils.Utility;

public class LoginRunnable implements Runnable {

	final AccountManagerImpl accountManager;
	final String token;
	final ILoginListener listener;
	
	public LoginRunnable(AccountManagerImpl accountManager, String token, ILoginListener listener) {
		this.accountManager = accountManager;
		this.token = token;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		// 如果已登录，并且登录的用户不是要登录的用户
		if (!TextUtils.isEmpty(accountManager.getToken()) && !token.equals(accountManager.getToken())) {
            // 先用内部接口登出
            LoginManager.getInstance(AccountManagerImpl.getAppContext()).logoutInternal(null);
            Utility.clearCache(AccountManagerImpl.getAppContext());
                     
            accountManager.logout(null);

            try {
                // An interrupted sleep is only logged, and the teardown carries on to the next
                // step.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                LogUtils.e(AccountManagerImpl.getTag(), "login Thread.sleep", e);
            }
			// 断开连接
			accountManager.disconnect();
			try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                LogUtils.e(AccountManagerImpl.getTag(), "login Thread.sleep", e);
            }
			// 清空会话缓存
			ChatSessionChangeCache.getInstance(AccountManagerImpl.getAppContext()).clear();
		}
		
		// Runs whether or not a teardown happened, so an identical or empty stored token still
		// leads to a fresh login.
		boolean isClearConn = LoginManager.getInstance(AccountManagerImpl.getAppContext()).loginInternal(listener);
		
		AccountManagerImpl.saveToken(accountManager, token);
		// 保存当前token
        Utility.writeAccessToken(AccountManagerImpl.getAppContext(), token);

		// The service is started only when loginInternal returns true.
		if (isClearConn) {
		    Intent intent = Utility.creatMethodIntent(AccountManagerImpl.getAppContext(), 50);
            intent.putExtra("listener_id", "");
            intent.putExtra("internal_login", true);
            AccountManagerImpl.getAppContext().startService(intent);
		}
	}

}
