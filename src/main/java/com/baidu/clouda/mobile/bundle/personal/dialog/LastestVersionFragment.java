/*
 * Reports that the installed app is already the latest version, showing its version name in the
 * message, with a single OK button that only closes the dialog.
 */
package com.baidu.clouda.mobile.bundle.personal.dialog;

import android.content.Context;
import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.TplDialogFragment;
import com.baidu.clouda.mobile.utils.CommonUtils;

public class LastestVersionFragment extends TplDialogFragment {

	@Override
	protected void buildSelfContent() {
		super.buildSelfContent();

		final Context context = this.getContext();
		this.setHintTitle(R.string.lastest_title_text);
		this.setHintContent(String.format(context.getString(R.string.lastest_content_text), CommonUtils.getVersionName(context)));
		this.setButtonCancelVisibility(View.GONE);
	}

	@Override
	protected void onButtonOkClick() {
		this.onButtonCancelClick();
	}
}
