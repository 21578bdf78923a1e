/*
 * Base activity that builds a property-driven UI and passes key and action events down to
 * framework children. On creation it makes a FrwContext from itself and has that context parse the
 * UI JSON. That is defaultUiId unless the intent names another resource. It then hands the
 * resulting FrwProp to buildContent and then to applyStyle. The order matters, because applyStyle
 * does nothing until buildContent has stored mFrwProp. Subclasses hook in through defaultUiId,
 * buildSelfContent and applySelfStyle. A static, synchronized registry mapping names to fixed-bar
 * classes is shared by every instance.
 */
package com.baidu.clouda.mobile.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.baidu.clouda.mobile.utils.LogUtils;

import java.util.HashMap;

/**
 * 框架Activity基类，Activity类需要继承此类
 *
 */
public class FrwActivity extends ActionBarActivity implements IFrwExt {
    private static final String TAG = FrwActivity.class.getSimpleName();
    /**
     * Created in onCreate; setFrwContext leaves it untouched.
     */
    private FrwContext mFrwContext;
    /**
     * Root property tree, stored by buildContent; while it is null, applyStyle does nothing.
     */
    protected FrwProp mFrwProp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "this=" + this);
        super.onCreate(savedInstanceState);

        //初始化上下文
        mFrwContext = FrwContext.createContext(this);
        //加载UI
        mFrwContext.parseUi(defaultUiId());
        //构建UI组件
        buildContent(mFrwContext.getUiProp());
        //应用外观
        applyStyle(mFrwContext.getUiProp());
    }

    /**
     * Raw resource ID of the UI JSON to load. A value of 0 means none, so parseUi then relies only
     * on theme, layer or inline JSON from the intent, and its assertion fails if the intent
     * supplies none either.
     */
    protected int defaultUiId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "this=" + this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LogUtils.d(TAG, "this=" + this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.d(TAG, "this=" + this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        LogUtils.d(TAG, "this=" + this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtils.d(TAG, "this=" + this);
        super.onStop();
    }

    @Override
    public void finish() {
        LogUtils.d(TAG, "this=" + this);
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.d(TAG, "this=" + this);
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d(TAG, "this=" + this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Children see the key first; the default activity handling runs only when FrwUtils
        // returns false.
        boolean result = FrwUtils.executeExtMethodForChildren(mFrwProp,
            FrwUtils.FrwExtMethodType.onKeyUp, new Class<?>[] {int.class, KeyEvent.class}, keyCode, event);
        if (!result) {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG, "this=" + this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        LogUtils.d(TAG, "this=" + this);
    }

    @Override
    public void buildContent(FrwProp props) {
        LogUtils.d(TAG, "this=" + this);
        // Stored before buildSelfContent so subclasses can read mFrwProp there, and before the
        // children are walked.
        mFrwProp = props;
        buildSelfContent();
        FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.buildContent);
    }

    protected void buildSelfContent() {
    }

    @Override
    public FrwProp onAction(FrwProp args) {
        LogUtils.d(TAG, "this=" + this);
        // Children are reached through mFrwProp; the args parameter is not passed on, and
        // FrwUtils' result is returned.
        return FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.onAction);
    }

    @Override
    public void applyStyle(FrwProp props) {
        LogUtils.d(TAG, "this=" + this);
        // Styling happens only when a root exists and updateProp returns true; the subclass style
        // runs before the children's.
        if (mFrwProp != null && mFrwProp.updateProp(props)) {
            applySelfStyle();
            FrwUtils.executeExtMethodForChildren(mFrwProp, FrwUtils.FrwExtMethodType.applyStyle);
        }
    }

    protected void applySelfStyle() {
    }

    @Override
    public void setFrwContext(FrwContext ctx) {

    }

    @Override
    public FrwContext getFrwContext() {
        return mFrwContext;
    }

    @Override
    public boolean onBackPressed(FrwProp args) {
        return false;
    }

    /**
     * Shared by every activity instance and created on the first registration.
     */
    private static HashMap<String, Class<?>> mFixedBars;

    /**
     * Null names or classes are ignored, and registering a name again replaces its class.
     * Synchronized together with findFixedBar because both touch the static map.
     */
    public static synchronized void registerFixedBar(String name, Class<?> clazz) {
        if (null == mFixedBars) {
            mFixedBars = new HashMap<String, Class<?>>();
        }
        if (null != name && null != clazz) {
            mFixedBars.put(name, clazz);
        }
    }

    /**
     * Returns null if nothing has ever been registered or the name is unknown.
     */
    public static synchronized Class<?> findFixedBar(String name) {
        return mFixedBars != null ? mFixedBars.get(name) : null;
    }
}
