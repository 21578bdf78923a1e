/*
 * Confirms logout; OK ends the app login and opens the account start screen.
 */
package com.baidu.clouda.mobile.bundle.personal.dialog;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.template.TplDialogFragment;
import com.baidu.clouda.mobile.utils.ActivityUtils;

public class LogoutFragment extends TplDialogFragment {
	
	@Override
	protected void buildSelfContent() {
		super.buildSelfContent();
		setHintTitle(R.string.logout_title_text);
		setHintContent(R.string.logout_content_text);
	}
	
	@Override
	protected void onButtonOkClick() {
		// Only the app login is cleared here; unlike the invalid-session dialog, the IM account is
		// not logged out.
		LoginManager.getInstance().logout();
		ActivityUtils.startAccountBeginActivity(getContext());

	}
}
