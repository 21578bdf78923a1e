/*
 * Abstract holder for a separately managed part of an activity that takes part in the framework
 * callbacks without being a view itself. Its defaults store the built properties and the context,
 * return null from onAction, and report every key and back event as unhandled. Subclasses override
 * only what they need.
 */
package com.baidu.clouda.mobile.framework;

import android.app.Activity;
import android.view.KeyEvent;

import com.baidu.clouda.mobile.utils.LogUtils;

/**
 * 作为Activity中其他需要单独管理的视图代理
 */
public abstract class FrwFixedWidget implements IFrwExt {

    private static final String TAG = FrwFixedWidget.class.getSimpleName();
    /**
     * Set by buildContent; null until then.
     */
    protected FrwProp mFrwProp;
    private FrwContext mFrwContext;

    public FrwFixedWidget(Activity activity) {
    }

    @Override
    public void buildContent(FrwProp frwProps) {
        LogUtils.d(TAG, "this=" + this);
        mFrwProp = frwProps;
    }

    @Override
    public FrwProp onAction(FrwProp args) {
        LogUtils.d(TAG, "this=" + this);
        return null;
    }

    @Override
    public void applyStyle(FrwProp props) {
        LogUtils.d(TAG, "this=" + this);
    }

    @Override
    public boolean onBackPressed(FrwProp args) {
        return false;
    }

    @Override
    public void setFrwContext(FrwContext ctx) {
        mFrwContext = ctx;
    }

    @Override
    public FrwContext getFrwContext() {
        return mFrwContext;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
