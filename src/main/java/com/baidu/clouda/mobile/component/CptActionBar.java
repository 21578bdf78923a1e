/*
 * Wraps the hosting activity's support ActionBar and applies the title and the show-home setting
 * from the widget's FrwProp whenever content is built.
 */
package com.baidu.clouda.mobile.component;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.baidu.clouda.mobile.framework.FrwFixedWidget;
import com.baidu.clouda.mobile.framework.FrwProp;

/**
 * 自定义ActionBar
 * 
 */
public class CptActionBar extends FrwFixedWidget {

    private ActionBar actionBar = null;

    /**
     * 构造函数，获取Activity的SupportActionBar
     * @param context 提供SupportActionBar的Activity
     */
    public CptActionBar(ActionBarActivity context) {
        super(context);
        // If the activity is null the action bar stays null and buildContent changes nothing.
        if (null != context && context instanceof ActionBarActivity) {
            actionBar = context.getSupportActionBar();
        }
    }

    /**
     * Fixed key naming this widget.
     */
    public static final String getTag() {
        return "actionBar";
    }

    @Override
    public void buildContent(FrwProp obj) {
        super.buildContent(obj);

        if (null != actionBar) {
            if (null != mFrwProp) {
                actionBar.setTitle(mFrwProp
                        .getString(FrwProp.FrwPropType.title));
                // showHome defaults to true when the property is not set, so the home icon stays
                // visible unless it is turned off.
                actionBar.setDisplayShowHomeEnabled(mFrwProp.getBoolean(
                        FrwProp.FrwPropType.showHome, true));
            }
        }
    }
}
