/*
 * Tells the user their login session is no longer valid and offers only an OK button. Pressing it
 * logs out of the app and the IM account, then opens the account start screen.
 */
package com.baidu.clouda.mobile.bundle.personal.dialog;

import android.view.View;

import com.baidu.android.imbclient.mgr.MsgNotifyManager;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.account.ILoginListener;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.template.TplDialogFragment;
import com.baidu.clouda.mobile.utils.ActivityUtils;

public class BdussInvalidFragment extends TplDialogFragment {
	
	@Override
	protected void buildSelfContent() {
		super.buildSelfContent();
		setHintTitle(R.string.bduss_invalid_title_text);
		setHintContent(R.string.bduss_invalid_content_text);
		// Hiding cancel leaves OK, and so logout, as the only button.
		setButtonCancelVisibility(View.GONE);
	}
	@Override
	protected void onButtonOkClick() {
		
		LoginManager.getInstance().logout();
		// The IM logout completes through a callback, which then clears the token, disconnects and
		// removes notifications. The account start screen below is launched right away, without
		// waiting for that callback.
		AccountManager.logout(getContext(), new ILoginListener() {

			@Override
			public void onLoginResult(int status, String token) {
			}

			@Override
			public void onLogoutResult(int status, String token) {
				AccountManager.clearToken(getContext());
				AccountManager.disconnect(getContext());
				
				MsgNotifyManager.getInstance(getContext()).cancelNotification();
			}
		});
		ActivityUtils.startAccountBeginActivity(getContext());

	}
}
