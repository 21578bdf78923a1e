/*
 * Per-activity context that loads the merged UI property tree and hands out shared helpers. At
 * construction it wraps the activity's launch intent in a FrwIntent. parseUi then builds mUiProp
 * in layers: a base JSON resource, then a layer JSON resource, then inline JSON data from the
 * intent, each later layer merged into the tree through updateProp. The data and loader managers
 * are created on first request and reused afterwards. notifyAction sends an action back to the
 * owning activity's onAction.
 */
package com.baidu.clouda.mobile.framework;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.LoaderManager;
import com.baidu.clouda.mobile.utils.RawJsonLoader;
import com.baidu.clouda.mobile.utils.ResHelper;

import junit.framework.Assert;

/**
 * 框架UI上下文
 *
 */
public class FrwContext {
    private FrwActivity mFrwActivity;
    private FrwProp mUiProp;
    private FrwIntent mFrwIntent;
    private DataManager mDataManager;
    private LoaderManager mLoaderManager;

    /**
     * Private, so instances come only from createContext; a null activity yields a FrwIntent that
     * wraps a null intent.
     */
    private FrwContext(FrwActivity frwActivity) {
        mFrwActivity = frwActivity;
        mFrwIntent = new FrwIntent((mFrwActivity != null) ? mFrwActivity.getIntent() : null);
    }

    public static FrwContext createContext(FrwActivity frwActivity) {
        return new FrwContext(frwActivity);
    }

    public Context getContext() {
        return mFrwActivity;
    }

    //获取支持包中的FragmentManager
    public FragmentManager getSupportFragmentManager() {
        return mFrwActivity != null ? mFrwActivity.getSupportFragmentManager() : null;
    }

    public DataManager getDataManager() {
        // Created on first call from the activity context and returned unchanged afterwards.
        if (mDataManager == null)
            mDataManager = DataManager.newInstance(getContext());
        return mDataManager;
    }

    public LoaderManager getLoaderManager() {
        if (mLoaderManager == null)
            mLoaderManager = LoaderManager.newInstance();
        return mLoaderManager;
    }

    /**
     * Example: with uiJsonId 5, a theme name in the intent that resolves to a positive raw ID
     * replaces 5 with that ID; if the lookup does not give a positive ID, 5 stays in use.
     */
    public void parseUi(int uiJsonId) {
        String jsonData = null;
        int rawJsonId = 0, layerJsonId = 0;
        if (mFrwIntent != null) {
            rawJsonId = ResHelper.getRawIdByName(mFrwActivity, mFrwIntent.getString(FrwIntent.FrwIntentType.intent_theme_json));
            if (rawJsonId > 0) {
                uiJsonId = rawJsonId;
            }
            //获取layer json的资源ID
            layerJsonId = ResHelper.getRawIdByName(mFrwActivity, mFrwIntent.getString(FrwIntent.FrwIntentType.intent_layer_json));
            jsonData = mFrwIntent.getString(FrwIntent.FrwIntentType.intent_json_data);
        }
        if (uiJsonId > 0) {
            mUiProp = RawJsonLoader.load(mFrwActivity, uiJsonId, FrwProp.class);
        }
        // 加载LayerJson
        if (layerJsonId > 0) {
            FrwProp layer = RawJsonLoader.load(mFrwActivity, layerJsonId, FrwProp.class);
            // Without a base tree, the layer becomes the whole tree; otherwise it is merged onto
            // the base.
            if (mUiProp == null) {
                mUiProp = layer;
            } else {
                mUiProp.updateProp(layer);
            }
        }
        //加载传递过来的json数据
        if (!TextUtils.isEmpty(jsonData)) {
            FrwProp layerData = RawJsonLoader.load(mFrwActivity, jsonData, FrwProp.class);
            if (mUiProp == null) {
                mUiProp = layerData;
            } else {
                mUiProp.updateProp(layerData);
            }
        }
        // At least one of the three sources must produce a tree, or this assertion throws.
        Assert.assertNotNull(mUiProp);
    }

    public FrwProp getUiProp() {
        return mUiProp;
    }

    public FrwIntent getIntent() {
        return mFrwIntent;
    }

    /**
     * Does nothing when the context has no activity.
     */
    public void notifyAction(FrwProp args) {
        if (mFrwActivity != null) {
            mFrwActivity.onAction(args);
        }
    }

    public Resources getResources() {
        return mFrwActivity != null ? mFrwActivity.getResources() : null;
    }
}
