/*
 * Keeps the swipe-back behaviour of TplSlidrActivity. After the inherited styling, it applies the
 * style's backgroundColor to the view injected as mMain, but only when both the prop and its style
 * exist.
 */
package com.baidu.clouda.mobile.template.activity;

import android.view.ViewGroup;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 横向移动默认模版
 */

public class TplHoriSlidrActivity extends TplSlidrActivity {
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
            FrwUtils.applyStyleToView(mMain, FrwProp.FrwPropType.backgroundColor, style);
        }
    }
}
