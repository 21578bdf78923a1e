/*
 * Stand-in for the IM SDK's ZhidaManagerImpl: ZhiDa (public account) subscriptions kept in the
 * zhida_info table only (the stand-in has no ZhiDa server). Results arrive on the main looper.
 */
package com.baidu.android.imsdk.zhida;

import android.content.Context;

import com.baidu.android.imsdk.GetZhidaInfoBatchCallback;
import com.baidu.android.imsdk.GetZhidaInfoForSessionCallback;
import com.baidu.android.imsdk.internal.BaseManager;
import com.baidu.android.imsdk.zhida.db.ZhidaDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhidaManagerImpl {
    private static ZhidaManagerImpl sInstance;

    private final List<IZhidaSubChangeListener> mListeners = new ArrayList<IZhidaSubChangeListener>();

    public static synchronized ZhidaManagerImpl getInstance(Context context) {
        BaseManager.getAppContext(context);
        if (sInstance == null) {
            sInstance = new ZhidaManagerImpl();
        }
        return sInstance;
    }

    public static Context getAppContext() {
        return BaseManager.getAppContext(null);
    }

    private ZhidaDbManager db() {
        return ZhidaDbManager.getInstance(getAppContext());
    }

    private void setSubscribed(long appid, boolean subscribed) {
        if (db().getZhidaInfoByAppid(appid) == null) {
            ZhidaInfo info = new ZhidaInfo();
            info.setAppid(appid);
            info.setPaid(appid);
            info.setIsSubscribe(subscribed);
            db().insert(info);
        } else if (subscribed) {
            db().subscribeApp(appid);
        } else {
            db().unSubscribeApp(appid);
        }
    }

    public void subscribeZhida(Context context, final long appid, final ISubscribeZhidaListener l) {
        setSubscribed(appid, true);
        if (l != null) {
            BaseManager.runOnMain(new Runnable() {
                @Override
                public void run() {
                    l.onSubsribeZhidaResult(0, "Sucess!", appid);
                }
            });
        }
    }

    public void unSubscribeZhida(Context context, final long appid, final ISubscribeZhidaListener l) {
        setSubscribed(appid, false);
        if (l != null) {
            BaseManager.runOnMain(new Runnable() {
                @Override
                public void run() {
                    l.onUnsubsribeZhidaResult(0, "Sucess!", appid);
                }
            });
        }
    }

    public void querySubscribedZhidaList(final IQuerySubscribedZhidaListListener l) {
        final List<ZhidaInfo> list = db().getSubscribedZhidaList();
        if (l != null) {
            BaseManager.runOnMain(new Runnable() {
                @Override
                public void run() {
                    l.onQuerySubscribedZhidaResult(0, "Sucess!", list);
                }
            });
        }
    }

    public void queryZhidaSubscribedState(final long appid, final IIsZhidaSubscribedListener l) {
        final ZhidaInfo info = db().getZhidaInfoByAppid(appid);
        if (l != null) {
            BaseManager.runOnMain(new Runnable() {
                @Override
                public void run() {
                    l.onIsZhidaSubscribedResult(0, "Sucess!", appid, info != null && info.isSubscribe(),
                            info != null && info.isAcceptMsg());
                }
            });
        }
    }

    public void subscribeZhidaBatch(final long[] appids, final ISubscribeZhidaBatchListener l) {
        for (long appid : appids) {
            setSubscribed(appid, true);
        }
        if (l != null) {
            BaseManager.runOnMain(new Runnable() {
                @Override
                public void run() {
                    l.onSubscribeZhidaBatchResult(0, "Sucess!", appids);
                }
            });
        }
    }

    public int unSubscribeZhidaByPaId(long paid) {
        return db().unSubscribeZhidaByPaId(paid);
    }

    public void getZhidaInfoBatch(long[] appids, final GetZhidaInfoBatchCallback callback) {
        final List<ZhidaInfo> list = new ArrayList<ZhidaInfo>();
        if (appids != null) {
            for (long appid : appids) {
                ZhidaInfo info = db().getZhidaInfoByAppid(appid);
                if (info != null) {
                    list.add(info);
                }
            }
        }
        if (callback != null) {
            BaseManager.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(0, "Sucess!", list);
                }
            });
        }
    }

    public ZhidaInfo getZhidaIdbyAppid(long appid) {
        return db().getZhidaInfoByAppid(appid);
    }

    public ZhidaInfo getZhidaInfoByPaId(long paid) {
        return db().getZhidaInfoByPaId(paid);
    }

    public void getZhidaIdbyPaId(final long paid, boolean fromServer, final GetZhidaInfoForSessionCallback callback) {
        final ZhidaInfo info = db().getZhidaInfoByPaId(paid);
        if (callback != null) {
            BaseManager.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onGetZhidaInfoResult(info != null ? 0 : 1004, info != null ? "Sucess!" : "Not found!",
                            paid, info);
                }
            });
        }
    }

    public Map<Long, Boolean> queryZhidaSubscribeStateSync(Context context, long[] appids) {
        if (appids == null) {
            return null;
        }
        Map<Long, Boolean> state = db().queryZhidaSubscribeStateBatch(appids);
        Map<Long, Boolean> all = new HashMap<Long, Boolean>();
        for (long appid : appids) {
            Boolean b = state == null ? null : state.get(appid);
            all.put(appid, b != null && b);
        }
        return all;
    }

    public boolean registerZhidaSubChangeListener(IZhidaSubChangeListener l) {
        synchronized (mListeners) {
            if (l == null || mListeners.contains(l)) {
                return false;
            }
            return mListeners.add(l);
        }
    }

    public boolean unRegisterhidaChangeListener(IZhidaSubChangeListener l) {
        synchronized (mListeners) {
            return mListeners.remove(l);
        }
    }
}
