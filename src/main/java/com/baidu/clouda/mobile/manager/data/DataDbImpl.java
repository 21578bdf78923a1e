/*
 * Database stage of the DataManager chain. loadData restarts a loader under the request id with
 * this object as the callbacks. The loader from onCreateLoader saves, deletes or queries through
 * xUtils DbUtils, depending on its id. onLoadFinished reports to the DataParam's listener, or
 * hands an empty query on to the next implementation when that implementation's source matches.
 * saveData writes results back to the DB under ID_SAVE_DATA, then forwards them to the previous
 * implementation.
 */
package com.baidu.clouda.mobile.manager.data;

import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.List;

import junit.framework.Assert;

/**
 * DB请求处理实现
 */
public class DataDbImpl extends DataBaseImpl implements
		LoaderManager.LoaderCallbacks<List<DataEntity>> {
	private static final String TAG = DataDbImpl.class.getSimpleName();
	/**
	 * Created lazily; read it through getLoaderManager so it is never null.
	 */
	private LoaderManager mLoaderManager;

	public DataDbImpl(DataManager dataManager) {
		super(dataManager);
		mDataSource = DataManager.DATA_SOURCE_DB;
	}

	public LoaderManager getLoaderManager() {
		if (null == mLoaderManager) {
			mLoaderManager = LoaderManager.newInstance();
		}
		return mLoaderManager;
	}

	/**
	 * 异步加载
	 */
	@Override
	public boolean loadData(int id, DataParam dataParam) {
		// Succeeds when restartLoader returns a loader; the data itself arrives later through
		// onLoadFinished.
		Loader loader = getLoaderManager().restartLoader(id,
				dataParam, this);
		return loader != null;
	}

	@Override
	public boolean loadDataSync(int id, DataParam dataParam) {
		// The DB stage has no synchronous path, so this always reports false.
		return false;
	}

	/**
	 * 取消任务
	 */
	@Override
	public void cancelData(int id) {
		// DataManager.cancelData calls this on every implementation, so the same id is destroyed
		// here too.
		getLoaderManager().destroyLoader(id);
	}

	@Override
	public void onLoaderReset(Loader<List<DataEntity>> arg0) {
		// A reset loader is reported to the listener as ERROR_LOADER_RESET under the request's id.
		if (arg0 instanceof DataAsyncLoader) {
			DataAsyncLoader loader = (DataAsyncLoader) arg0;
			Assert.assertNotNull(loader.mDataParam);

			if (loader.mDataParam.listener != null) {
				loader.mDataParam.listener
						.onLoadDataError(loader.mDataParam.id,new DataManager.DataError(DataManager.DataError.ERROR_LOADER_RESET,
								"Loader reset"));
			}
		}
	}

	@Override
	public Loader<List<DataEntity>> onCreateLoader(int id, DataParam dataParam) {
		return new DataAsyncLoader<DataEntity>(mDataManager.getContext(),
				dataParam) {
			@Override
			public List<DataEntity> loadInBackground() {
				try {
					// Cleared at the start of each run so an error from an earlier run is not
					// reported with this result.
					mDataError = null;
					List<DataEntity> resultDataList = null;
					@SuppressWarnings("rawtypes")
					Class clazz = mDataParam.clazz;
					DbUtils dbUtils;

					// The two special DataManager ids choose the save and delete branches; every
					// other id runs a query.
					switch (getId()) {
					case DataManager.ID_SAVE_DATA: // save
						// A null or empty entity list skips the write; save and delete both return
						// a null list.
						if (mDataParam.entities != null && mDataParam.entities.size() > 0) {
							dbUtils = InstanceUtils.getDbUtilsInstance(mDataManager
									.getContext());

							dbUtils.saveOrUpdateAll(mDataParam.entities);
						}
						break;
					case DataManager.ID_DELETE_DATA:// 删除数据
						dbUtils = InstanceUtils.getDbUtilsInstance(mDataManager
								.getContext());
						String whereStr = mDataParam.getString(DataParam.DataParamType.dpt_where);

						// The where string is passed through as a raw expression; if it is empty,
						// every row of clazz is deleted.
						if (!TextUtils.isEmpty(whereStr)) {
							dbUtils.delete(clazz,
									WhereBuilder.b().expr(whereStr));
						} else {
							dbUtils.delete(clazz);
						}
						break;
					default:
						Selector selector = Selector.from(clazz);

						String where = mDataParam.getString(DataParam.DataParamType.dpt_where);

						if (!TextUtils.isEmpty(where)) {
							selector.where(WhereBuilder.b().expr(where));
						}

						String orderBy = mDataParam.getString(DataParam.DataParamType.dpt_order_by);
						// Ordering defaults to descending, but it is applied only when an order-by
						// column is given.
						boolean isDesc = mDataParam.getBoolean(DataParam.DataParamType.dpt_order_desc,true);

						if(!TextUtils.isEmpty(orderBy)){
							selector.orderBy(orderBy,isDesc);
						}

						dbUtils = InstanceUtils.getDbUtilsInstance(getContext());
						resultDataList = dbUtils.findAll(selector);
						break;
					}

					return resultDataList;

				} catch (Exception e) {
					mDataError = new DataManager.DataError(DataManager.DataError.ERROR_DB_EXCEPTION, e.toString());
					LogUtils.e(TAG, "e=" + e);
				}
				return null;
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<List<DataEntity>> arg0,
			List<DataEntity> arg1) {
		if (arg0 instanceof DataAsyncLoader) {
			DataAsyncLoader loader = (DataAsyncLoader) arg0;
			Assert.assertNotNull(loader.mDataParam);

			// A DB error ends the request here, so it never falls through to the network stage.
			if (loader.mDataError != null) {
				if (loader.mDataParam.listener != null) {
					loader.mDataParam.listener.onLoadDataError(
							loader.mDataParam.id, loader.mDataError);
				}
				return;
			}
			// Save and delete complete with a null list, since they produce no rows.
			if (loader.getId() == DataManager.ID_SAVE_DATA
					|| loader.getId() == DataManager.ID_DELETE_DATA) {
				if (loader.mDataParam.listener != null) {
					loader.mDataParam.listener.onLoadDataComplete(
							loader.mDataParam.id, null);
				}
			} else {
				// 如果数据为空，则尝试请求网络
				if ((arg1 == null || arg1.size() == 0)
						&& mNextImpl != null
						&& mNextImpl.sourceMathed(loader.mDataParam.dataSource)) {
					mNextImpl.loadData(loader.getId(), loader.mDataParam);
				} else {
					if (loader.mDataParam.listener != null) {
						loader.mDataParam.listener.onLoadDataComplete(
								loader.mDataParam.id, arg1);
					}
				}
			}
		}
	}

	/**
	 * 数据回写
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public  void saveData( DataParam dataParam, List<?> resultDataList) {
		// A null result skips the DB write but is still forwarded to the previous implementation.
		if (resultDataList != null) {
			DataParam saveDataParam = new DataParam.Builder()
					.setEntities(resultDataList)
					.build();

			loadData(DataManager.ID_SAVE_DATA, saveDataParam);
		}

		// With DataManager's wiring the DB stage has no previous implementation, so nothing is
		// forwarded from here.
		super.saveData(dataParam, resultDataList);
	}

}
