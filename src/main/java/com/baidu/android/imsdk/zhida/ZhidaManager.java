/*
 * Static entry points for subscribing, unsubscribing, listing and querying Zhida accounts,
 * delegating to the ZhidaManagerImpl instance for the given context and, for the local list, to
 * ZhidaDbManager. Each method checks its context, and some also check the id. On bad input a
 * method reports error 1005 "Parameter error!" to the listener, or returns null, -1 or false, and
 * only then delegates. The synchronous subscription-state queries turn their answer into a JSON
 * object keyed by the decimal id, with value 1 for subscribed and 0 otherwise.
 */
package com.baidu.android.imsdk.zhida;

import android.content.Context;

import com.baidu.android.imsdk.GetZhidaInfoBatchCallback;
import com.baidu.android.imsdk.internal.BaseManager;
import com.baidu.android.imsdk.utils.LogUtils;
import com.baidu.android.imsdk.utils.PinYinUtils;
import com.baidu.android.imsdk.zhida.db.ZhidaDbManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhidaManager extends BaseManager {

    /**
     * Obtaining the instance is the only effect; the returned object is discarded.
     */
    public static void init(Context con) {
        ZhidaManagerImpl.getInstance(con);
    }

    /**
     * 订阅某个公众号
     *
     * @param con      上下文
     * @param sourceId 公众ID
     * @param l        订阅公众号回调接口
     */
    public static void subscribeZhida(Context con, long sourceId, ISubscribeZhidaListener l) {
        // Error 1005 is sent and the call stops only when the context is null and a listener is
        // present.
        if (isNullContext(con) && l != null) {
            l.onSubsribeZhidaResult(1005, "Parameter error!",
                    sourceId);
            return;
        }
        ZhidaManagerImpl.getInstance(con).subscribeZhida(con, sourceId, l);
    }

    /**
     * 取消订阅某个公众号
     *
     * @param con      上下文
     * @param sourceId 公众ID
     * @param l        取消订阅公众号回调接口
     */
    public static void unSubscribeZhida(Context con, long sourceId, ISubscribeZhidaListener l) {
        if (isNullContext(con) && l != null) {
            l.onUnsubsribeZhidaResult(1005, "Parameter error!",
                    sourceId);
            return;
        }
        ZhidaManagerImpl.getInstance(con).unSubscribeZhida(con, sourceId, l);
    }

    /**
     * 获取订阅公众号列表
     *
     * @param con 上下文
     * @param l   获取订阅公众号列表回调接口
     */
    public static void querySubscribedZhidaList(Context con, IQuerySubscribedZhidaListListener l) {
        if (isNullContext(con) && l != null) {
            l.onQuerySubscribedZhidaResult(1005, "Parameter error!", null);
            return;
        }
        // Only the listener is passed on; the context serves just to obtain the instance.
        ZhidaManagerImpl.getInstance(con).querySubscribedZhidaList(l);
    }

    /**
     * 获取订阅公众号列表
     *
     * @param con 上下文
     * @return List<ZhidaInfo>
     * @Title: querySubscribedZhidaList
     */
    public static List<ZhidaInfo> querySubscribedZhidaList(Context con) {
        if (isNullContext(con)) {
            return null;
        }
        // This reads the local database directly, with no network call. A non-null list is sorted
        // in place by each entry's pinyin name, and a null list is returned as is.
        List<ZhidaInfo> list = ZhidaDbManager.getInstance(con).getSubscribedZhidaList();
        if (list != null) {
            PinYinUtils.sortByPinYin(list);
        }
        return list;
    }

    /**
     * 公众是否订阅接口
     *
     * @param con 上下文
     * @param l   公众是否订阅回调接口
     */
    public static void queryZhidaSubscribedState(Context con, long sourceId,
                                                 IIsZhidaSubscribedListener l) {
        // Negative ids are rejected along with a null context, and both state flags are reported
        // false on error.
        if (isNullContext(con) || sourceId < 0) {
            if (l != null) {
                l.onIsZhidaSubscribedResult(1005, "Parameter error!", sourceId, false, false);
            }
            return;
        }
        ZhidaManagerImpl.getInstance(con).queryZhidaSubscribedState(sourceId, l);
    }

    /**
     * @param context
     * @param appids  公众ID
     * @param l       批量订阅公众号回调接口
     * @return void    返回类型
     * @Title: subScribeZhidaInfoBatch
     */
    public static void subScribeZhidaInfoBatch(Context context, long[] appids, ISubscribeZhidaBatchListener l) {
        // An empty array is answered at once with code 0 and never reaches the manager. A null
        // context or null array gets 1005, with the array passed back as given.
        if (context != null && appids != null) {
            if (appids.length == 0) {
                if (l != null) {
                    l.onSubscribeZhidaBatchResult(0, "Sucess!", appids);
                }
            } else {
                ZhidaManagerImpl.getInstance(context).subscribeZhidaBatch(appids, l);
            }
        } else {
            if (l != null) {
                l.onSubscribeZhidaBatchResult(1005, "Parameter error!", appids);
            }
        }
    }

    /**
     * 取消公众号订阅
     *
     * @param con
     * @param rSId
     * @return int
     */
    public static int unSubscirbeZhidaByPaid(Context con, long rSId) {
        // -1 marks a null context; any other value comes from ZhidaManagerImpl.
        if (con == null) {
            return -1;
        }
        return ZhidaManagerImpl.getInstance(con).unSubscribeZhidaByPaId(rSId);
    }

    /**
     * 异步接口获取公众信息
     *
     * @param context
     * @param appid   公众号单聊id
     * @param l       回调接口
     */
    public static void getZhidaInfoByAppidAsync(Context context, long appid, IGetZhidaInfoListener l) {
        if (context == null || appid < 0) {
            if (l != null) {
                l.onGetZhidaInfoResult(1005, "Parameter error!", appid, null);
            }
            return;
        }
        // The single appid is wrapped in a one-element array so the batch lookup can serve it, and
        // the callback is built with both l and that appid.
        ZhidaManagerImpl.getInstance(context).getZhidaInfoBatch(new long[]{appid},
                new GetZhidaInfoBatchCallback(l, appid));
    }

    /**
     * 同步方法获取公众信息
     *
     * @param context
     * @param appid   公众号单聊appid
     * @return
     */
    public static ZhidaInfo getZhidaInfo(Context context, long appid) {
        if (context == null || appid < 0) {
            return null;
        }
        return ZhidaManagerImpl.getInstance(context).getZhidaIdbyAppid(appid);
    }

    /**
     * 获取公众号的订阅状态, 以JSON返回, 订阅为1, 否则为0.
     *
     * @param context
     * @param appidArr
     * @return
     */
    public static String queryZhidaSubscribeStateSync(Context context, long[] appidArr) {
        // With no context every id is reported as 0. For example, ids {5, 7} give {"5":0,"7":0},
        // and a null array gives null.
        if (context == null) {
            return longArrayToJson(appidArr);
        }
        return mapOrLongsToJson(ZhidaManagerImpl.getInstance(context).queryZhidaSubscribeStateSync(context, appidArr),
                appidArr);
    }

    /**
     * 获取单个公众号的订阅状态, 以JSON返回.
     *
     * @param context
     * @param paid
     * @return
     */
    public static String queryZhidaSubscribeStateSync(Context context, long paid) {
        if (context == null) {
            return longArrayToJson(new long[]{paid});

        }
        long[] paids = new long[]{paid};
        return mapOrLongsToJson(ZhidaManagerImpl.getInstance(context).queryZhidaSubscribeStateSync(context, paids),
                paids);
    }

    /**
     * Falls back to the all-zero form when the manager returns no map, so the caller still gets a
     * key for each requested id.
     */
    private static String mapOrLongsToJson(Map<Long, Boolean> mapData, long[] longData) {
        return mapData == null ? longArrayToJson(longData) : mapToJson(mapData);
    }

    /**
     * 把一个Map<Long, Boolean> 格式化成JSON
     *
     * @param map
     * @return
     */
    private static String mapToJson(Map<Long, Boolean> map) {
        // Keys become decimal strings, with true mapped to 1 and false to 0: {5=true, 9=false}
        // yields {"5":1,"9":0}. A JSONException is logged, and whatever was already added is still
        // returned.
        if (map == null) {
            return null;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            for (Map.Entry<Long, Boolean> entry : map.entrySet()) {
                jsonObj.put(String.valueOf(entry.getKey()), entry.getValue() ? 1 : 0);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "transMaptoJson", e);
        }
        return jsonObj.toString();
    }

    /**
     * 把long数组格式化成JSON, 值均为0
     *
     * @param data
     * @return
     */
    private static String longArrayToJson(long[] data) {
        if (data == null) {
            return null;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            // A repeated id overwrites its own key, so {5, 5} yields the single entry {"5":0}.
            for (long paId : data) {
                jsonObj.put(String.valueOf(paId), 0);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "transLongtoJson", e);
        }
        return jsonObj.toString();
    }

    public static boolean registerZhidaSubChangeListener(Context context, IZhidaSubChangeListener l) {
        if (context == null || l == null) {
            return false;
        }
        // Registration and removal both obtain the instance through the application context, and a
        // null context or listener returns false without touching it.
        return ZhidaManagerImpl.getInstance(context.getApplicationContext()).registerZhidaSubChangeListener(l);
    }

    public static boolean unRegisterZhidaSubChangeListener(Context context, IZhidaSubChangeListener l) {
        if (context == null || l == null) {
            return false;
        }
        return ZhidaManagerImpl.getInstance(context.getApplicationContext()).unRegisterhidaChangeListener(l);
    }

}
