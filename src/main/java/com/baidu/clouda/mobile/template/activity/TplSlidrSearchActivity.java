/*
 * Swipe-enabled screen from TplSlidrActivity that injects the mainUi view but adds nothing to the
 * base styling.
 */
package com.baidu.clouda.mobile.template.activity;

import android.view.ViewGroup;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TplSlidrSearchActivity extends TplSlidrActivity {

    @ViewInject(R.id.mainUi)
    protected ViewGroup mMain;

    @Override
    public void applySelfStyle() {
        super.applySelfStyle();
    }
}
