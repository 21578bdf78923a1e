/*
 * Base fragment that joins the framework's property-driven UI, key routing and plugin resources.
 * buildContent stores the property tree, runs the subclass hook and then the children. applyStyle
 * does the same for styling, but only when updateProp returns true. Key events go only to children
 * through FrwUtils, with no fallback to the fragment's own handling. A prebuilt view in
 * mFragmentView is detached from any old parent and reused each time the view is created. Plugin
 * resources are resolved from the name and version in the properties and then cached.
 */
package com.baidu.clouda.mobile.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.PluginReflect;
import com.baidu.clouda.mobile.utils.ResHelper;

/**
 * UI框架中的Fragment基类，在Fragment使用框架提供的功能或本地UI json中配置时需要继承此类
 */
public class FrwFragment extends Fragment implements IFrwExt {
    private static final String TAG = FrwFragment.class.getSimpleName();

    protected FrwProp mFrwProp;
    /**
     * View prepared by subclasses; when it is set, onCreateView returns it instead of the default,
     * which is null for a plain Fragment.
     */
    protected View mFragmentView;

    /**
     * Cached plugin resources, filled in by getFrwResources.
     */
    private Resources mFrwResources;        //加载框架资源
    private FrwContext mFrwContext;

    @Override
    public void setFrwContext(FrwContext ctx) {
        mFrwContext = ctx;
    }

    @Override
    public FrwContext getFrwContext() {
        return mFrwContext;
    }

    /**
     * Prefers the framework context's activity and falls back to the attached activity, which is
     * null while the fragment is detached.
     */
    public Context getContext() {
        return (mFrwContext != null) ? mFrwContext.getContext() : this.getActivity();
    }

    /**
     * Sets the result and closes the host activity; does nothing when the fragment is detached.
     */
    public void finishByResult(int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtils.d(TAG, "this=" + this);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "this=" + this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "this=" + this);
        // A view can have only one parent, so a reused view must be removed from the container it
        // was last added to; adding it again otherwise throws.
        if (mFragmentView != null) {
            ViewGroup parent = (ViewGroup) mFragmentView.getParent();
            if (parent != null) {
                parent.removeView(mFragmentView);
            }
        }
        return mFragmentView != null ? mFragmentView : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.d(TAG, "this=" + this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        LogUtils.d(TAG, "this=" + this);
        super.onStart();
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "this=" + this);
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG, "this=" + this);
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "this=" + this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        LogUtils.d(TAG, "this=" + this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "this=" + this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        LogUtils.d(TAG, "this=" + this);
        super.onDetach();
    }

    @Override
    public boolean onBackPressed(FrwProp args) {
        return false;
    }

    @Override
    public void buildContent(FrwProp frwProps) {
        LogUtils.d(TAG, "this=" + this);
        mFrwProp = frwProps;
        buildSelfContent();
        // Children are built after the fragment's own content, so buildSelfContent cannot rely on
        // them being built.
        FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.buildContent);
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

    /**
     * Resolved once. It stays null, and is retried on the next call, until mFrwProp is set. It
     * needs a framework context, because both the APK path lookup and the base resources come from
     * it.
     */
    public Resources getFrwResources() {
        if (mFrwResources == null && mFrwProp != null) {
            String pluginName = mFrwProp.getString(FrwProp.FrwPropType.pluginName);
            String pluginVersion = mFrwProp.getString(FrwProp.FrwPropType.pluginVersion);
            String path = PluginReflect.getApkPath(getFrwContext().getContext(), pluginName, pluginVersion);
            mFrwResources = ResHelper.getRes(getFrwContext().getResources(), path);
        }
        return mFrwResources;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns FrwUtils' result directly; unlike the activity there is no super call, so false
        // means no child took the key.
        return FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.onKeyUp,
            new Class<?>[] {int.class, KeyEvent.class}, keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.onKeyDown,
            new Class<?>[] {int.class, KeyEvent.class}, keyCode, event);
    }
}
