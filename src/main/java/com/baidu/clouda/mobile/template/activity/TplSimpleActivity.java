/*
 * Shows a plain screen built from its configuration, with no drawer and no swipe-back.
 * buildSelfContent inflates the layout named in mFrwProp, injects the views, and places one
 * fragment for each child prop in the container named by its id. applySelfStyle adds the style's
 * background color to mMain. A back press closes the screen unless a child's onBackPressed
 * extension handles it.
 */
package com.baidu.clouda.mobile.template.activity;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.template.TplBaseActivity;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ResHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TplSimpleActivity extends TplBaseActivity {

    @ViewInject(R.id.mainUi)
    protected ViewGroup mMain;

    @Override
    protected void buildSelfContent() {
        int layoutId = ResHelper.getLayoutIdByName(this, mFrwProp.getString(FrwProp.FrwPropType.layoutId));
        if (layoutId > 0) {
            setContentView(layoutId);
        }

        // Injection comes after setContentView so that mMain is found in the inflated layout. With
        // no layout set, it searches whatever content already exists.
        ViewUtils.inject(this);

        // load fragments
        FrwProp[] children = mFrwProp.getChildren();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                FrwProp prop = children[i];
                int resId;
                // A failing child is logged and skipped, and the remaining children still load.
                try {
                    resId = ResHelper.getIdByName(this, prop.getString(FrwProp.FrwPropType.id));
                    Fragment fragment = FrwUtils.createFrwFragment(getFrwContext(), prop);
                    if (fragment != null) {
                        FrwUtils.replaceFragment(this, resId, fragment, prop.getTag());
                    }
                } catch (Exception e) {
                    LogUtils.e1("e=" + e);
                }
            }
        }
    }

    @Override
    public void applySelfStyle() {
        super.applySelfStyle();

        FrwProp style = null;
        if (mFrwProp != null) {
            style = mFrwProp.getSytle();
        }
        // With no prop or no style, mMain keeps the background it got from the layout.
        if (style != null) {
            FrwUtils.applyStyleToView(mMain, FrwProp.FrwPropType.backgroundColor, style);
        }
    }

    @Override
    public void onBackPressed() {
        // A true result means a child consumed the press, so the activity is not finished.
        if (!FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.onBackPressed,
                new Class[] { FrwProp.class }, new Object[] { null })) {
            super.onBackPressed();
        }
    }
}
