/*
 * Manages loaders without an Activity, keeping at most one Loader per int id in a SparseArray.
 * restartLoader abandons the loader stored for the id, creates a new one through the callbacks,
 * hooks a completion listener and starts it. destroyLoader removes, abandons and resets it.
 * Results reach onLoadFinished only while the completing loader is still the one stored for its
 * id, so late results from replaced or destroyed loaders are dropped.
 */
package com.baidu.clouda.mobile.manager.data;

import android.support.v4.content.Loader;
import android.util.SparseArray;

/**
 * 不依赖Activity的Loader管理：按id创建、重启和销毁Loader，结果在主线程回调
 */
public class LoaderManager {

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, DataParam param);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final SparseArray<Loader<?>> mLoaders = new SparseArray<Loader<?>>();

    public static LoaderManager newInstance() {
        return new LoaderManager();
    }

    /**
     * 新建并启动id对应的Loader；同id的旧Loader仍做完手上的工作（如保存），但不再回调
     */
    public <D> Loader<D> restartLoader(int id, DataParam param, final LoaderCallbacks<D> callbacks) {
        Loader<?> old = mLoaders.get(id);
        if (old != null) {
            old.abandon();
        }
        final Loader<D> loader = callbacks.onCreateLoader(id, param);
        if (loader != null) {
            loader.registerListener(id, new Loader.OnLoadCompleteListener<D>() {
                @Override
                public void onLoadComplete(Loader<D> completed, D data) {
                    // Identity check against the map: after a restart or destroy, this loader is
                    // no longer stored under its id, so its result is ignored.
                    if (mLoaders.get(completed.getId()) == completed) {
                        callbacks.onLoadFinished(completed, data);
                    }
                }
            });
            mLoaders.put(id, loader);
            loader.startLoading();
        }
        return loader;
    }

    public void destroyLoader(int id) {
        Loader<?> loader = mLoaders.get(id);
        if (loader != null) {
            // Removed first, so any completion this loader still reports fails the identity check
            // in restartLoader's listener.
            mLoaders.remove(id);
            loader.abandon();
            loader.reset();
        }
    }
}
