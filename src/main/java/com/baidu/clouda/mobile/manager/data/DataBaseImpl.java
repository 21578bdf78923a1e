/*
 * Common base for the data-source chain. Each implementation holds its DataManager, a source bit
 * mask and previous/next neighbours set through setSibling. saveData passes results back to the
 * previous implementation when that implementation's mask matches the request's dataSource.
 */
package com.baidu.clouda.mobile.manager.data;

import java.util.List;

public abstract class DataBaseImpl implements IDataExt {
	protected DataManager mDataManager;
	protected DataBaseImpl mPrevImpl;
	protected DataBaseImpl mNextImpl;
	protected int mDataSource;

	protected DataBaseImpl(DataManager dataManager) {
		mDataManager = dataManager;
		mDataSource = DataManager.DATA_SOURCE_NONE;
	}

	/**
	 * 判断请求的数据源是否匹配
	 */
	protected boolean sourceMathed(int dataSource) {
		// True when every bit of this mask is in dataSource; for example, DB 0x01 against request
		// 0x03 gives (0x01 & 0x03) == 0x01, which is true. A mask of NONE 0x0 matches any request.
		return (mDataSource & dataSource) == mDataSource;
	}

	void setSibling(DataBaseImpl prevImpl,DataBaseImpl nextImpl){
		mPrevImpl = prevImpl;
		mNextImpl = nextImpl;
	}

	/**
	 * 回写数据
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void saveData( DataParam dataParam, List<?> resultDataList) {
		if (dataParam != null && mPrevImpl != null
				&& mPrevImpl.sourceMathed(dataParam.dataSource)) {
			mPrevImpl.saveData(dataParam,resultDataList);
		}
	}
}
