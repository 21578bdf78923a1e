/*
 * Shows a screen built from its configuration as a dialog. buildSelfContent inflates the layout
 * named in mFrwProp, injects the annotated views, reads whether the dialog may be cancelled, and
 * places one fragment for each child prop into the container named by that child's id. A back
 * press goes first to the children's onBackPressed extension methods. The activity closes only
 * when none of them handles the press and cancellable is true. A touch-down more than the window
 * touch slop outside the decor view counts as a back press, so tapping outside follows the same
 * rules.
 */
package com.baidu.clouda.mobile.template.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwActivity;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ResHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TplDialogActivity extends FrwActivity {
    @ViewInject(R.id.mainUi)
    private ViewGroup mainLayout;

    /**
     * Defaults to true, so a dialog started without the extra can be dismissed. buildSelfContent
     * overwrites it from the launching intent.
     */
    private boolean cancellable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void readCancellableExtra(){
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps the default of true. Only an explicit false makes back presses
            // and outside taps do nothing, unless a child handles them.
            cancellable = intent.getBooleanExtra("extra_dialog_cancellable", true);
        }
    }

    @Override
    protected void buildSelfContent() {
        // If the name resolves to no layout, the id is zero or less and no content view is set
        // here.
        int layoutId = ResHelper.getLayoutIdByName(this, mFrwProp.getString(FrwProp.FrwPropType.layoutId));
        if (layoutId > 0) {
            setContentView(layoutId);
        }

        // Injection must run after setContentView so that fields such as mainLayout are looked up
        // in the inflated layout.
        ViewUtils.inject(this);

        readCancellableExtra();

        // load fragments
        FrwProp[] children = mFrwProp.getChildren();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                FrwProp prop = children[i];
                // Each child is wrapped on its own, so a bad id or a failing fragment is logged
                // and skipped without stopping the rest.
                try {
                    int resId = ResHelper.getIdByName(this, prop.getString(FrwProp.FrwPropType.id));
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
    public void onBackPressed() {
        // A true result from the children's handlers means the press was consumed, and the
        // activity stays open.
        if(!FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.onBackPressed,
                new Class[] { FrwProp.class }, new Object[] { null })){
            if(cancellable) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean outside = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            final int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
            final View decor = getWindow().getDecorView();
            // Coordinates are relative to the window, so outside means beyond the decor bounds by
            // more than the slop. For example, with a slop of 16 and a decor width of 720, x = 737
            // is outside but x = 730 is inside.
            outside = (x < -slop) || (y < -slop)
                    || (x > (decor.getWidth()+slop))
                    || (y > (decor.getHeight()+slop));
            // If no decor view has been created yet, the touch is never treated as outside.
            outside = outside && getWindow().peekDecorView() != null;
        }

        if (outside) {
            // Routing through onBackPressed makes outside taps respect cancellable and the
            // children's back handlers.
            onBackPressed();
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Applies the same test as onTouchEvent but only returns the result without acting on it. Only
     * ACTION_DOWN can yield true.
     */
    private boolean isTouchOutside(Context context,MotionEvent event) {
        boolean outside = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
            final View decor = getWindow().getDecorView();
            outside = (x < -slop) || (y < -slop)
                    || (x > (decor.getWidth()+slop))
                    || (y > (decor.getHeight()+slop));
            outside = outside && getWindow().peekDecorView() != null;
        }

        return outside;
    }

    /**
     * Unlike isTouchOutside, this tests any action type and does not require peekDecorView to be
     * non-null.
     */
    private boolean isOutsideWindow(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decor = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decor.getWidth() + slop))
                || (y > (decor.getHeight() + slop));
    }
}
