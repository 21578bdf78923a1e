/*
 * Shows a screen built from its configuration that can be closed by swiping from its left edge.
 * buildSelfContent does all setup only when mFrwProp is non-null. It applies an optional soft
 * input mode, sets the configured layout, injects the views, reads the checkBackKey flag, attaches
 * Slidr unless slidrEnabled is false, and then loads one fragment for each child prop. The stored
 * Slidr handle lets lockSlidr and unlockSlidr switch swiping off and on later. A back press passes
 * through the children's handlers and the checkBackKey rule before the screen closes.
 */
package com.baidu.clouda.mobile.template.activity;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.mdui.transition.slidr.Slidr;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrConfig;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrInterface;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrPosition;
import com.baidu.clouda.mobile.template.TplBaseActivity;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ResHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TplSlidrActivity extends TplBaseActivity {

    @ViewInject(R.id.mainUi)
    protected ViewGroup mMain;
    /**
     * Null when slidrEnabled is false or before buildSelfContent runs. lockSlidr and unlockSlidr
     * then do nothing.
     */
    private SlidrInterface slidr;

    /**
     * When true, an unhandled back press closes the screen only if ActivityUtils.canExitOnBackKey
     * agrees.
     */
    private boolean checkBackKey = false;

    @Override
    protected void buildSelfContent() {
        if (mFrwProp != null) {
            // The default of -1 leaves the window's declared soft input mode in place. Any value
            // of 0 or more is applied as given.
            int softMode = mFrwProp.getInt(FrwProp.FrwPropType.windowSoftInputMode, -1);
            if (softMode >= 0) {
                getWindow().setSoftInputMode(softMode);
            }

            int layoutId = ResHelper.getLayoutIdByName(this, mFrwProp.getString(FrwProp.FrwPropType.layoutId));
            if (layoutId > 0) {
                setContentView(layoutId);
            }

            // Runs after setContentView so that mMain is looked up in the configured layout.
            ViewUtils.inject(this);

            checkBackKey = mFrwProp.getBoolean(FrwProp.FrwPropType.checkBackKey, false);
            // Swipe-back is on unless the prop explicitly sets this flag to false.
            boolean slidrEnable = mFrwProp.getBoolean(FrwProp.FrwPropType.slidrEnabled, true);
            // create slidr
            if (slidrEnable) {
                int primary = getResources().getColor(R.color.black);
                int secondary = getResources().getColor(R.color.black);
                // The edge touch area is 32 dp, converted to pixels for the current display
                // density.
                float px = CommonUtils.dpToPx(this, 32);
                // Swiping is tracked from the left edge, with sensitivity 0.5, a starting scrim
                // alpha of 0.6 and a distance threshold of 0.4.
                slidr = Slidr.attach(this, new SlidrConfig.Builder().primaryColor(primary)
                        .secondaryColor(secondary).position(SlidrPosition.LEFT).touchSize(px).sensitivity(0.5f)
                        .scrimStartAlpha(0.6f)
                        .distanceThreshold(0.4f).build());
            }

            // load fragments
            FrwProp[] children = mFrwProp.getChildren();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    FrwProp prop = children[i];
                    int resId;
                    try {
                        resId = ResHelper.getIdByName(this, prop.getString(FrwProp.FrwPropType.id));
                        // Each child is handled inside its own try, so a bad id or a failing
                        // fragment affects only that child.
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
    }

    /**
     * Performs the same per-child fragment loading as buildSelfContent. Each failure is logged and
     * that child is skipped.
     */
    private void loadChildFragments(FrwProp[] children) {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                FrwProp prop = children[i];
                int resId;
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

    /**
     * When enable is true, attaches Slidr with the same settings as buildSelfContent and replaces
     * the stored handle. When false, slidr is left as it was.
     */
    private void attachSlidr(boolean enable) {
        if (enable) {
            int primary = getResources().getColor(R.color.black);
            int secondary = getResources().getColor(R.color.black);
            float px = CommonUtils.dpToPx(this, 32);
            slidr = Slidr.attach(this, new SlidrConfig.Builder().primaryColor(primary)
                    .secondaryColor(secondary).position(SlidrPosition.LEFT).touchSize(px).sensitivity(0.5f)
                    .scrimStartAlpha(0.6f)
                    .distanceThreshold(0.4f).build());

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
        if (!FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.onBackPressed,
                new Class[] { FrwProp.class }, new Object[] { null })) {
            // Without checkBackKey, any back press the children do not consume closes the screen.
            if (!checkBackKey || ActivityUtils.canExitOnBackKey(this)) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Does nothing when swipe-back was never attached.
     */
    public void lockSlidr() {
        if (slidr != null) {
            slidr.lock();
        }
    }

    public void unlockSlidr() {
        if (slidr != null) {
            slidr.unlock();
        }
    }

}
