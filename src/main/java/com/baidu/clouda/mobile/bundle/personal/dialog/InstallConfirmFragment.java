/*
 * Asks whether to install a downloaded update, reading the version and package path from the
 * framework intent extras "extra_version" and "extra_path". If either is empty, the dialog closes
 * itself as soon as it is built. Otherwise OK starts installing the package, sets the stored
 * "crm_update_tag" flag to false and closes the dialog.
 */
package com.baidu.clouda.mobile.bundle.personal.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.template.TplDialogFragment;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;

public class InstallConfirmFragment extends TplDialogFragment {

	private String updateVersion = "";
	private String installPath = "";
	private FrwIntent intent = null;

	@Override
	protected void buildSelfContent() {
		super.buildSelfContent();
		loadIntentExtras();
		if (!TextUtils.isEmpty(updateVersion) && !TextUtils.isEmpty(installPath)) {
			this.setHintTitle(R.string.install_titile);
			// The version string fills the placeholder in the confirmation text.
			this.setHintContent(String.format(getContext().getResources().getString(R.string.install_confrim), updateVersion));
			this.setButtonOkText(R.string.update_install);
			this.setButtonCancelText(R.string.update_cancle);
		} else {
			// Without both a version and a path there is nothing to install, so the dialog
			// dismisses itself.
			this.onButtonCancelClick();
		}
	}

	private void loadIntentExtras() {

		// With no intent, both strings keep their empty defaults; a null from getString is also
		// treated as empty by the check above.
		if (getFrwContext().getIntent() != null) {
			intent = getFrwContext().getIntent();
		}
		if (intent != null) {
			updateVersion = intent.getString("extra_version");
			installPath = intent.getString("extra_path");
		}
		LogUtils.debugNoTag("mUpdateVersion=" + updateVersion + ",mInstallPath=" + installPath);
	}

	@Override
	protected void onButtonOkClick() {
		final Context context = getContext();
		CommonUtils.installApp(context, installPath);
		// Setting the flag to false records that this update has been handed to the installer.
		InstanceUtils.getTinyDBInstance(context).putBoolean("crm_update_tag", false);
		
		this.onButtonCancelClick();
	}
}
