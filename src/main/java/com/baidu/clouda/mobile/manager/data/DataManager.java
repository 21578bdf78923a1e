/*
 * Entry point for id-based data requests served by a DB-then-network chain. The first lookup
 * builds a DB implementation and a network implementation, links them as neighbours, and maps
 * source masks to the stage that starts the request. loadData stamps the id and source onto the
 * DataParam and dispatches it. Results reach the caller through the param's OnLoadDataListener,
 * and cancelData is sent to every implementation.
 */
package com.baidu.clouda.mobile.manager.data;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class DataManager {
    /**
     * Source values are bit flags; DB_NETWORK is 0x03, meaning the DB is tried first and then the
     * network.
     */
    public final static int DATA_SOURCE_NONE = 0x0;
    public final static int DATA_SOURCE_DB = 0x01;
    public final static int DATA_SOURCE_NETWORK = 0x02;
    public final static int DATA_SOURCE_DB_NETWORK = DATA_SOURCE_DB | DATA_SOURCE_NETWORK;

    /** DB更新/删除时的特殊ID */
    public static final int ID_SAVE_DATA = 0x100000;
    /**
     * A request that uses either of these ids is treated by DataDbImpl as a save or a delete
     * rather than a query.
     */
    public static final int ID_DELETE_DATA = 0x100001;

    /**
     * The list drives cancelData and the map drives lookup by source; both stay null until the
     * first getDataImpl call.
     */
    private List<IDataExt> mDataImplList = null;
    private SparseArray<IDataExt> mDataImplMap = null;

    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    public DataManager(Context context) {
        mContext = context;
    }

    public static DataManager newInstance(Context context) {
        DataManager dataManager = new DataManager(context);
        return dataManager;
    }

    private void initDataImpl() {
    	DataBaseImpl dbImpl = new DataDbImpl(this);
    	DataBaseImpl netImpl = new DataNetworkImpl(this);

        dbImpl.setSibling(null, netImpl);
        netImpl.setSibling(dbImpl, null);

        mDataImplList = new ArrayList<IDataExt>();
        mDataImplList.add(dbImpl);
        mDataImplList.add(netImpl);

        mDataImplMap = new SparseArray<IDataExt>();
        mDataImplMap.put(DATA_SOURCE_DB, dbImpl);
        mDataImplMap.put(DATA_SOURCE_NETWORK, netImpl);
        // The combined mask starts at the DB stage, so it reaches the network only through
        // DataDbImpl's fallback on an empty result.
        mDataImplMap.put(DATA_SOURCE_DB_NETWORK, dbImpl);
    }

    IDataExt getDataImpl(int dataSource) {
        // Built on first use. A source with no entry, such as NONE 0, gives null, which makes
        // loadData return false.
        if (mDataImplMap == null) {
            initDataImpl();
        }
        
        Assert.assertNotNull(mDataImplMap);
        return mDataImplMap.get(dataSource);
    }

    public boolean loadData(int id, DataParam dataParam, int dataSource) {
        Assert.assertNotNull(dataParam);

        // Writes into the caller's DataParam; the stages read id and dataSource back from it.
        dataParam.id = id;
        dataParam.dataSource = dataSource;

        IDataExt implExt = getDataImpl(dataSource);
        if (implExt != null) {
            return implExt.loadData(id, dataParam);
        }

        return false;
    }

    public boolean loadData(int id,DataParam dataParam){
        // Defaults to the DB-then-network chain.
        return loadData(id,dataParam,DATA_SOURCE_DB_NETWORK);
    }

    /**
     * 同步加载数据
     */
    public boolean loadDataSync(int id, DataParam dataParam) {
        Assert.assertNotNull(dataParam);

        dataParam.id = id;
        // Synchronous loads always go straight to the network stage and skip the DB.
        int dataSource = DATA_SOURCE_NETWORK;
        dataParam.dataSource = dataSource;
        IDataExt implExt = getDataImpl(dataSource);
        if (implExt != null) {
            return implExt.loadDataSync(id, dataParam);
        }
        return false;
    }

    public void cancelData(int id) {
        // Before any load the list is still null, so cancelling does nothing.
        if (mDataImplList != null) {
            for (int i = 0; i < mDataImplList.size(); i++) {
                IDataExt dataImpl = mDataImplList.get(i);
                dataImpl.cancelData(id);
            }
        }
    }

    /** 加载数据监听 */
    public interface OnLoadDataListener {
        public void onLoadDataComplete(int id, List<?> dataList);

        public void onLoadDataError(int id,DataError dataErrorInfo);
    }

    /** 加载异常 */
    public static class DataError {
        public static final int ERROR_NONE = 0;
        public static final int ERROR_LOADER_RESET = 1;
        public static final int ERROR_DB_EXCEPTION = 2;
        public static final int ERROR_HTTP_EXCEPTION = 3;
        public static final int ERROR_HTTP_NO_RESULT = 4;
        public static final int ERROR_HTTP_SERVER_EXCEPTION = 5;
        public static final int ERROR_HTTP_TIME_OUT_EXCEPTION = 6;
        public static final int ERROR_HTTP_NO_RESPONSE = 7;

        /** 错误码 */
        int errorCode;

        /** 错误信息 */
        String errorInfo;

        public DataError(int errorCode, String errorInfo) {
            this.errorCode = errorCode;
            this.errorInfo = errorInfo;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorInfo() {
            return errorInfo;
        }
    }
}
