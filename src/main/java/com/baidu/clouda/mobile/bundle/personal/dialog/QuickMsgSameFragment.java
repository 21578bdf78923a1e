/*
 * Notice dialog telling the user a quick message already exists; it hides the cancel button, and
 * its OK button backs out like the back key.
 */
package com.baidu.clouda.mobile.bundle.personal.dialog;

import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.TplDialogFragment;

public class QuickMsgSameFragment extends TplDialogFragment {

	@Override
	protected void buildSelfContent() {
		super.buildSelfContent();
		setHintTitle(R.string.bd_im_quickmsg_more_same);
		setHintContent(R.string.bd_im_quickmsg_more_same_hint);
		setButtonCancelVisibility(View.GONE);
	}

	@Override
	protected void onButtonOkClick() {
		this.getActivity().onBackPressed();
	}


}
