/*
 * Confirmation dialog for sending a coupon. Both buttons finish with the same code 1004, and only
 * OK passes an Intent, so the receiver can tell the choices apart by whether data is null.
 */
package com.baidu.clouda.mobile.bundle.coupon.im;

import android.content.Intent;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.template.TplDialogFragment;

public class CheckSendCouponFragment extends TplDialogFragment {

    @Override
    protected void buildSelfContent() {
        super.buildSelfContent();
        setHintTitle(R.string.send_cupon_title_text);
        setHintContent(R.string.send_cupon_content_text);
    }

    @Override
    protected void onButtonOkClick() {
        Intent intent = new Intent();
        finishByResult(1004, intent);
    }

    @Override
    protected void onButtonCancelClick() {
        finishByResult(1004, null);
    }
}
