/*
 * Builds a screen from a framework property tree. It sets the layout the prop names, injects
 * views, and attaches a left-edge swipe-to-close gesture unless the prop turns it off. It then
 * fills layout containers with fragments made from the child props. Back presses go first to the
 * children's onBackPressed extension. A new intent rebuilds content and then style, unless the
 * intent asks to leave the existing screen alone.
 */
package com.baidu.clouda.mobile.template.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwProp.FrwPropType;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.mdui.transition.slidr.Slidr;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrConfig;
import com.baidu.clouda.mobile.mdui.transition.slidr.model.SlidrPosition;
import com.baidu.clouda.mobile.template.TplBaseActivity;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ResHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TplSlidrChatActivity extends TplBaseActivity {

    @ViewInject(R.id.mainUi)
    protected ViewGroup mMain;
    protected boolean   mCheckBackKey = false;

    @Override
    protected void buildSelfContent() {
        // The layout is named by a string in the prop and resolved at runtime; a non-positive id
        // counts as not found, and then setContentView is skipped and the current content stays.
        int layoutId = ResHelper.getLayoutIdByName(this, mFrwProp.getString(FrwPropType.layoutId));
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        // Injection must follow setContentView so that mMain is looked up in the newly set layout.
        ViewUtils.inject(this);
        // Back-key checking is off unless the prop turns it on, while the swipe below is on unless
        // the prop turns it off.
        mCheckBackKey = mFrwProp.getBoolean(FrwPropType.checkBackKey, false);
        if (mFrwProp.getBoolean(FrwPropType.slidrEnabled, true)) {
            int primary = getResources().getColor(R.color.black);
            int secondary = getResources().getColor(R.color.black);
            // The touch area is given as 32dp and converted to pixels for this screen's density.
            float size = CommonUtils.dpToPx(this, 32.0f);
            Slidr.attach(this, new SlidrConfig.Builder().primaryColor(primary).secondaryColor(secondary)
                    .position(SlidrPosition.LEFT).touchSize(size).sensitivity(0.5f).scrimStartAlpha(0.6f)
                    .distanceThreshold(0.4f).build());
        }
        FrwProp[] children = mFrwProp.getChildren();
        if (children != null) {
            // Each child prop names its container by a view id string and becomes a fragment
            // placed there under the child's tag; the try is per child, so one bad child is logged
            // and the rest still load.
            for (int i = 0; i < children.length; i++) {
                FrwProp child = children[i];
                try {
                    int id = ResHelper.getIdByName(this, child.getString(FrwPropType.id));
                    Fragment fragment = FrwUtils.createFrwFragment(getFrwContext(), child);
                    if (fragment != null) {
                        FrwUtils.replaceFragment(this, id, fragment, child.getTag());
                    }
                } catch (Exception e) {
                    LogUtils.e1("e=" + e);
                }
            }
        }
    }

    /**
     * Runs the same child-fragment loop as buildSelfContent, placing a fragment for each child
     * prop into the container it names.
     */
    private void loadChildFragments() {
        FrwProp[] children = mFrwProp.getChildren();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                FrwProp child = children[i];
                try {
                    int id = ResHelper.getIdByName(this, child.getString(FrwPropType.id));
                    Fragment fragment = FrwUtils.createFrwFragment(getFrwContext(), child);
                    if (fragment != null) {
                        FrwUtils.replaceFragment(this, id, fragment, child.getTag());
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
        if (style != null) {
            FrwUtils.applyStyleToView(mMain, FrwPropType.backgroundColor, style);
        }
    }

    @Override
    public void onBackPressed() {
        final boolean handled = FrwUtils.executeExtMethodForChildren(mFrwProp,
                FrwUtils.FrwExtMethodType.onBackPressed, new Class[] { FrwProp.class }, new Object[] { null });
        if (!handled) {
            // When no child handles the back press and mCheckBackKey is false, the screen closes
            // directly; when it is true, the screen closes only if ActivityUtils.canExitOnBackKey
            // agrees.
            if (!mCheckBackKey || ActivityUtils.canExitOnBackKey(this)) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent, and the extra checked next lets a
        // caller bring the screen forward without rebuilding it.
        setIntent(intent);
        final boolean noAffectExisted = intent.getBooleanExtra("extra_do_nothing_if_exist", false);
        if (!noAffectExisted) {
            buildContent(getFrwContext().getUiProp());
            applyStyle(getFrwContext().getUiProp());
        }
    }
}
