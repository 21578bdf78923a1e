/*
 * Swipe-enabled screen from TplSlidrActivity that, once the base styling has run, sets the
 * background color from the prop's style on the mainUi view, skipping this step when either the
 * prop or its style is null.
 */
package com.baidu.clouda.mobile.template.activity;

import android.view.ViewGroup;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwProp.FrwPropType;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TplSlidrThirdActivity extends TplSlidrActivity {

    @ViewInject(R.id.mainUi)
    protected ViewGroup mMain;

    @Override
    public void applySelfStyle() {
        super.applySelfStyle();
        FrwProp style = null;
        if (mFrwProp != null) {
            style = mFrwProp.getSytle();
        }
        if (style != null) {
            FrwUtils.applyStyleToView(mMain, FrwPropType.backgroundColor, style);
        }
    }
}
