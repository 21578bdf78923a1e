/*
 * Holds the request's DataParam so response handlers can reach its id and listener.
 */
package com.baidu.clouda.mobile.manager.data;

import com.lidroid.xutils.http.callback.RequestCallBack;

public abstract class DataRequestCallback extends RequestCallBack<String> {

	protected DataParam mDataParams = null;

	public DataRequestCallback(DataParam dataParam) {
		this.mDataParams = dataParam;
	}
}
