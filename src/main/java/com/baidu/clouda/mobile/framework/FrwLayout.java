/*
 * FrameLayout that takes part in the framework's build, action and style passes. Every constructor
 * calls the initLayout hook once the superclass is set up. buildContent stores the property tree,
 * runs buildSelfContent and then the children. applyStyle restyles the layout and its children
 * only when a tree exists and updateProp returns true.
 */
package com.baidu.clouda.mobile.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.clouda.mobile.utils.LogUtils;

public class FrwLayout extends FrameLayout implements IFrwExt {
	private static final String TAG = FrwLayout.class.getSimpleName();
	protected FrwProp mFrwProp;
	private FrwContext mFrwContext;

	public FrwLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	public FrwLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public FrwLayout(Context context) {
		super(context);
		initLayout(context);
	}

	/**
	 * Runs from the constructor, so subclass fields with initializers are not yet assigned when it
	 * is called.
	 */
	protected void initLayout(Context context) {
	}

	@Override
	public void buildContent(FrwProp frwProps) {
		LogUtils.d(TAG, "this=" + this);
		mFrwProp = frwProps;
		buildSelfContent();
		FrwUtils.executeExtMethodForChildren(mFrwProp,
				FrwUtils.FrwExtMethodType.buildContent);
	}

	protected void buildSelfContent() {
	}

	@Override
	public FrwProp onAction(FrwProp args) {
		LogUtils.d(TAG, "this=" + this);
		return FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.onAction);
	}

	@Override
	public void applyStyle(FrwProp props) {
		LogUtils.d(TAG, "this=" + this);
		if (mFrwProp != null && mFrwProp.updateProp(props)) {
			applySelfStyle();
			FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.applyStyle);
		}
	}

	protected void applySelfStyle() {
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
	public boolean onBackPressed(FrwProp args) {
		return false;
	}
}
