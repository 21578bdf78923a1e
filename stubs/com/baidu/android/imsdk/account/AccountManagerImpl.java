/*
 * Stand-in for the IM SDK's AccountManagerImpl: keeps the account (passport uid, own uk,
 * token, current ZhiDa appid) in the SDK's preferences and signs in at the IM server stand-in
 * (POST /im/login). The own uk is derived from the uid, so it stays the same across runs.
 */
package com.baidu.android.imsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.imsdk.SwitchZhidaCallback;
import com.baidu.android.imsdk.SyncAfterLoginTask;
import com.baidu.android.imsdk.chatmessage.ChatMsgManagerImpl;
import com.baidu.android.imsdk.chatuser.ChatUserManager;
import com.baidu.android.imsdk.db.DBManager;
import com.baidu.android.imsdk.internal.BaseManager;
import com.baidu.android.imsdk.internal.IMConfigInternal;
import com.baidu.android.imsdk.utils.LogUtils;
import com.baidu.android.imsdk.utils.Utility;
import com.baidu.android.imsdk.zhida.ZhidaInfo;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AccountManagerImpl {
    private static final String TAG = "AccountManagerImpl";

    private static AccountManagerImpl sInstance;

    private final Context mContext;
    private final int mGeneration;
    private volatile boolean mConnected;

    private AccountManagerImpl(Context context, int generation) {
        mContext = context;
        mGeneration = generation;
    }

    public static synchronized AccountManagerImpl getInstance(Context context) {
        Context app = BaseManager.getAppContext(context);
        int gen = BaseManager.generation();
        if (sInstance == null || sInstance.mGeneration != gen) {
            sInstance = new AccountManagerImpl(app, gen);
        }
        return sInstance;
    }

    public static Context getAppContext() {
        return BaseManager.getAppContext(null);
    }

    public static String getTag() {
        return TAG;
    }

    public static void saveToken(AccountManagerImpl impl, String token) {
        Utility.writeAccessToken(impl.mContext, token);
    }

    private IMConfigInternal config() {
        return IMConfigInternal.getInstance();
    }

    // ---------------------------------------------------------------- identity

    /** The own uk for a passport uid: a fixed number in 10^12 .. 2*10^12, 0 without a uid. */
    public static long ukForUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return 0;
        }
        long h = 1125899906842597L;
        for (int i = 0; i < uid.length(); i++) {
            h = 31 * h + uid.charAt(i);
        }
        return 1000000000000L + Math.abs(h % 1000000000000L);
    }

    public void setUid(String uid) {
        config().writeString(mContext, "uid", TextUtils.isEmpty(uid) ? null : uid);
        config().writeLong(mContext, "uk", ukForUid(uid));
    }

    public String getUid() {
        return config().readString(mContext, "uid", null);
    }

    public long getUK() {
        return config().readLong(mContext, "uk", 0);
    }

    public long getAppid() {
        return config().getZhidaAppid(mContext);
    }

    public String getToken() {
        return Utility.readAccessToken(mContext);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public void clearToken() {
        Utility.writeAccessToken(mContext, null);
    }

    public boolean isConnected() {
        return mConnected && isLogin();
    }

    // ---------------------------------------------------------------- login / logout

    public void login(final String bduss, final ILoginListener listener) {
        final String uid = getUid();
        if (TextUtils.isEmpty(uid)) {
            BaseManager.postOnMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoginResult(1005, "Parameter error!");
                    }
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = registerAtServer(uid, bduss);
                LoginManager.getInstance(mContext).loginInternal(null);
                saveToken(AccountManagerImpl.this, token);
                mConnected = true;
                DBManager.getInstance(mContext).saveUser(getUK(), parseLong(uid), "", "", false);
                new SyncAfterLoginTask(ChatMsgManagerImpl.getInstance(mContext)).todo(true);
                BaseManager.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoginResult(0, "Sucess!");
                        }
                    }
                });
            }
        }, "imsdk-login").start();
    }

    /**
     * Tells the IM server stand-in who is online for which app; returns its token, or a local
     * one when the server cannot be reached (the stand-in's identity is local anyway).
     */
    private String registerAtServer(String uid, String bduss) {
        String local = "im_" + getUK() + "_" + Long.toHexString(System.currentTimeMillis());
        try {
            JSONObject body = new JSONObject();
            body.put("uid", uid);
            body.put("uk", getUK());
            body.put("appid", getAppid());
            String answer = Utility.httpText("POST", ChatMsgManagerImpl.IM_SERVER + "/im/login",
                    "application/json; charset=utf-8", body.toString());
            if (answer != null) {
                JSONObject json = new JSONObject(answer);
                if (json.optInt("error_code", 0) == 0 && !TextUtils.isEmpty(json.optString("token"))) {
                    return json.optString("token");
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "login at server", e);
        }
        return local;
    }

    /** Signs out: the token goes, then the listener hears onLogoutResult(0) on the main looper. */
    public void logout(final ILoginListener listener) {
        final String uid = getUid();
        final long appid = getAppid();
        final long uk = getUK();
        LoginManager.getInstance(mContext).logoutInternal(null);
        clearToken();
        mConnected = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utility.httpText("POST", ChatMsgManagerImpl.IM_SERVER + "/im/logout",
                        "application/x-www-form-urlencoded", "uid=" + enc(uid) + "&uk=" + uk + "&appid=" + appid);
            }
        }, "imsdk-logout").start();
        if (listener != null) {
            BaseManager.postOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onLogoutResult(0, "Sucess!");
                }
            });
        }
    }

    public void disconnect() {
        mConnected = false;
    }

    // ---------------------------------------------------------------- zhida app

    public void setZhidaAppid(final long appid, final ISwitchZhidaListener listener) {
        final long old = getAppid();
        final ZhidaInfo info = new ZhidaInfo();
        info.setAppid(appid);
        info.setPaid(appid);
        final SwitchZhidaCallback callback = new SwitchZhidaCallback(this, info, listener, appid);
        // stores appid and paid now, so the sessions of the new app are read from here on
        config().setZhidaAppid(mContext, appid);
        config().setPaid(mContext, appid);
        BaseManager.postOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onGetZhidaInfoResult(0, "Sucess!", appid, info);
            }
        });
        if (isLogin() && old != appid) {
            final String uid = getUid();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    registerAtServer(uid, null);
                    ChatMsgManagerImpl.getInstance(mContext).syncFromServer();
                }
            }, "imsdk-switch").start();
        }
    }

    // ---------------------------------------------------------------- uk -> uid

    public void getUidByUk(final long[] uks, final IGetUidByUkListener listener) {
        if (uks == null || uks.length == 0) {
            if (listener != null) {
                BaseManager.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetUidByUkResult(1005, "Parameter error!", uks, null);
                    }
                });
            }
            return;
        }
        final Map<Long, Long> map = new HashMap<Long, Long>();
        boolean missing = false;
        for (long uk : uks) {
            long uid = localUid(uk);
            if (uid > 0) {
                map.put(uk, uid);
            } else {
                missing = true;
            }
        }
        if (!missing) {
            if (listener != null) {
                BaseManager.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetUidByUkResult(0, "Sucess!", uks, map);
                    }
                });
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                for (long uk : uks) {
                    if (!map.containsKey(uk)) {
                        int r = ChatUserManager.fetchUserFromServer(mContext, uk);
                        long uid = localUid(uk);
                        if (uid > 0) {
                            map.put(uk, uid);
                        } else if (r == 1001) {
                            code = 1001;
                        }
                    }
                }
                final int result = map.isEmpty() && code != 0 ? code : 0;
                if (listener != null) {
                    BaseManager.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetUidByUkResult(result, result == 0 ? "Sucess!" : "Network error!", uks,
                                    map);
                        }
                    });
                }
            }
        }, "imsdk-uid").start();
    }

    private long localUid(long uk) {
        if (uk != 0 && uk == getUK()) {
            return parseLong(getUid());
        }
        com.baidu.android.imsdk.chatuser.ChatUser user = DBManager.getInstance(mContext).getUser(uk);
        return user == null ? 0 : user.getUid();
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
