/*
 * Base loader for the data layer. It keeps the request's DataParam and an error slot that
 * subclasses fill in loadInBackground, and it forces a load whenever it is started.
 */
package com.baidu.clouda.mobile.manager.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * 异步加载数据的 AsyncTaskLoader
 *
 * @param <T> 数据实体类型
 */
public abstract class DataAsyncLoader<T> extends AsyncTaskLoader<List<T>> {
	protected DataParam mDataParam = null;
	protected DataManager.DataError mDataError = null;

	public DataAsyncLoader(Context context, DataParam dataParam) {
		super(context);
		mDataParam = dataParam;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}
}
