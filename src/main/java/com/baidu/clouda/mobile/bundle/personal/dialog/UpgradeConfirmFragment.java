/*
 * Upgrade prompt dialog whose body text can be replaced through the launching intent, and which
 * finishes with RESULT_OK when the user confirms.
 */
package com.baidu.clouda.mobile.bundle.personal.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.TplDialogFragment;

/**
* 提示升级Fragment
*/
public class UpgradeConfirmFragment extends TplDialogFragment {

    private String extraMessage = "";

    @Override
    protected void buildSelfContent() {
        super.buildSelfContent();
        setHintTitle(R.string.update_title);

        // The extra_message value may be absent; both null and empty fall back to the default
        // update_message string.
        if (getFrwContext().getIntent() != null) {
            extraMessage = getFrwContext().getIntent().getString("extra_message");
        }

        if(!TextUtils.isEmpty(extraMessage)) {
            setHintContent(extraMessage);
        }
        else {
            setHintContent(R.string.update_message);
        }
        setButtonOkText(R.string.update_confirm);
        setButtonCancelText(R.string.update_cancle);
    }

    @Override
    protected void onButtonOkClick() {
        finishByResult(Activity.RESULT_OK, null);
    }
}
