/*
 * Contract for loading data by request id, sync or async, cancelling, and saving results.
 */
package com.baidu.clouda.mobile.manager.data;

import java.util.List;

public interface IDataExt {

	public boolean loadData(int id, DataParam param);

	public boolean loadDataSync(int id, DataParam param);

	public void cancelData(int id);

	public void saveData(DataParam param, List<?> list);
}
