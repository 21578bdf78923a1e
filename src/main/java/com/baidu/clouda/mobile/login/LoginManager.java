/*
 * Wraps one pluggable ILoginChannel behind a shared LoginManager. The account getters and isLogin
 * push the stored context into the channel, then read its AccountInfo; they return null or false
 * when no channel is set or no one is logged in. login and logout drive the channel, then pass the
 * outcome to registered LoginStatusChangedListener objects by posting runnables to a Handler on
 * the context's main looper. setLoginImpl must run before any of these, or each call does nothing
 * or returns null. The listener set is guarded by one static lock, and recycle clears the
 * channel's context, which the next call restores.
 */
package com.baidu.clouda.mobile.login;

import android.content.Context;
import android.os.Handler;

import java.util.Collection;
import java.util.HashSet;

/**
 * 登录管理类
 * <p/>
 * 需区分是否需单例，因为有时候大家赋给的context在application和activity之间切换使用，那么就不能使用单例
 * <p/>
 */
public class LoginManager {
    private static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Shared by both getInstance overloads, so whichever runs first fixes the context; a context
     * passed on any later call is ignored.
     */
    private static LoginManager instance = null;
    private static LoginManager legacyInstance = null;

    private ILoginChannel loginImpl;
    Collection<LoginStatusChangedListener> listeners;
    /**
     * Static, so every LoginManager instance shares this one lock; listener callbacks run while it
     * is held.
     */
    static Object listenersLock = new Object();
    private Handler mainHandler;

    private Context context;


    /**
     * Leaves context, listeners and mainHandler null, so the listener and notification paths
     * depend on the instance having been built by the Context constructor.
     */
    private LoginManager() {
    }

    private LoginManager(Context context) {
        this.context = context;
        listeners = new HashSet<LoginStatusChangedListener>();
    }

    /**
     * 使用Application context，如需实时性，可以使用Activity context
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                // Checked again inside the class lock so that two threads racing past the outer
                // check build only one instance.
                if (instance == null) {
                    instance = new LoginManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 不持有context的实例，最好不要使用
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 如果业务线维护了两套登录，那么初始化的时候，应use哪个登录
     */
    public void setLoginImpl(ILoginChannel impl) {
        // Replaces the channel for every later call; registered listeners stay in place across the
        // swap.
        this.loginImpl = impl;
    }

    public ILoginChannel getLoginImpl() {
        return loginImpl;
    }

    /**
     * @return 获得帐号账户资料
     */
    private ILoginChannel.AccountInfo getCurrentAccountInfo() {
        ILoginChannel.AccountInfo info = null;
        ILoginChannel impl = getLoginImpl();
        if (impl != null) {
            // 对于单例情况，防止context持有activity引用，所以每次都刷下context
            impl.setContext(context);

            // A channel that reports no login yields null, so every getter below returns null both
            // when no channel is set and when no one is logged in.
            if (!impl.isLogin()) {
                return null;
            }
            info = impl.getAccountInfo();
        }
        return info;
    }

    /**
     * @return 获得用户邮箱
     */
    public String getEmail() {
        // Each getter fetches AccountInfo afresh through the channel, so two getters called in
        // sequence can read from different logins.
        ILoginChannel.AccountInfo info = getCurrentAccountInfo();
        if (info != null) {
            return info.email;
        }
        return null;
    }

    /**
     * @return 获得用户头像
     */
    public String getPortrait() {
        ILoginChannel.AccountInfo info = getCurrentAccountInfo();
        if (info != null) {
            return info.portrait;
        }
        return null;
    }

    /**
     * @return 获得用户手机号
     */
    public String getPhone() {
        ILoginChannel.AccountInfo info = getCurrentAccountInfo();
        if (info != null) {
            return info.phone;
        }
        return null;
    }

    /**
     * @return 获得用户百度用户令牌
     */
    public String getBduss() {
        ILoginChannel.AccountInfo info = getCurrentAccountInfo();
        if (info != null) {
            return info.bduss;
        }
        return null;
    }

    /**
     * @return 获得用户昵称
     */
    public String getDisplayName() {
        ILoginChannel.AccountInfo info = getCurrentAccountInfo();
        if (info != null) {
            return info.displayName;
        }
        return null;
    }

    /**
     * @return 获得帐号账户名称
     */
    public String getUserName() {
        ILoginChannel.AccountInfo info = getCurrentAccountInfo();
        if (info != null) {
            return info.userName;
        }
        return null;
    }

    /**
     * @return 获得用户百度用户ID
     */
    public String getUserId() {
        ILoginChannel.AccountInfo info = getCurrentAccountInfo();
        if (info != null) {
            return info.uid;
        }
        return null;
    }

    /**
     * @return 获得登录服务名称
     */
    public String getApp() {
        ILoginChannel.AccountInfo info = getCurrentAccountInfo();
        if (info != null) {
            return info.app;
        }
        return null;
    }

    /**
     * @return 获得安全设备识别码
     */
    public String getDeviceToken() {
        ILoginChannel.AccountInfo info = getCurrentAccountInfo();
        if (info != null) {
            return info.devicetoken;
        }
        return null;
    }

    /**
     * @return 获得帐号账户拓展数据
     */
    public String getExtra() {
        ILoginChannel.AccountInfo info = getCurrentAccountInfo();
        if (info != null) {
            return info.extra;
        }
        return null;
    }

    /**
     * @return 获得百度账户登录凭证
     */
    public String getPToken() {
        ILoginChannel.AccountInfo info = getCurrentAccountInfo();
        if (info != null) {
            return info.ptoken;
        }
        return null;
    }

    /**
     * @return 获得百度账户登录凭证
     */
    public String getSToken() {
        ILoginChannel.AccountInfo info = getCurrentAccountInfo();
        if (info != null) {
            return info.stoken;
        }
        return null;
    }

    private Handler getMainHandler() {
        if (mainHandler == null) {
            // Created on first use from the stored context's main looper, so callbacks land on the
            // UI thread whatever thread posted them; a null context here cannot produce a handler.
            mainHandler = new Handler(context.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * @return 用户是否已登录
     */
    public boolean isLogin() {
        ILoginChannel impl = getLoginImpl();
        if (impl == null) {
            return false;
        }
        // 对于单例情况，防止context持有activity引用，所以每次都刷下context
        impl.setContext(context);
        return impl.isLogin();
    }

    /**
     * 用户登出，并在主线程通知监听者
     */
    public void logout() {
        ILoginChannel impl = getLoginImpl();
        if (impl != null) {
            // 对于单例情况，防止context持有activity引用，所以每次都刷下context
            impl.setContext(context);
            // Only an active session is logged out and announced, so calling logout twice in a row
            // notifies listeners once.
            if (impl.isLogin()) {
                impl.logout();
                Runnable notifyLogoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (listenersLock) {
                            // Iterating a toArray snapshot lets a listener remove itself inside
                            // onLogout: the lock is reentrant on the main thread, and the array
                            // does not change when the set does.
                            for (Object listener : listeners.toArray()) {
                                if (listener instanceof LoginStatusChangedListener) {
                                    ((LoginStatusChangedListener) listener).onLogout();
                                }
                            }
                        }
                    }
                };
                // Posted rather than run inline, so listeners hear of the logout after logout()
                // has returned.
                getMainHandler().post(notifyLogoutRunnable);
            }
        }
    }

    /**
     * 登录监听器，返回回调将会在主线程
     */
    public void addLoginStatusChangedListener(LoginStatusChangedListener listener) {
        synchronized (listenersLock) {
            if (listener != null) {
                // HashSet already rejects duplicates, so adding the same listener twice leaves one
                // entry; a null listener is ignored.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void removeLoginStatusChangedListener(LoginStatusChangedListener listener) {
        synchronized (listenersLock) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }

    public void login(Context context, final ILoginChannel.LoginListener l) {
        ILoginChannel impl = getLoginImpl();
        if (impl != null) {
            // Uses the caller's context, not the stored one, so the channel can show its login
            // flow from that context; the next getter, isLogin or logout call swaps the stored
            // context back in.
            impl.setContext(context);
            // Any current session is ended first; if the channel still reports a login afterwards,
            // the method returns without ever calling l.
            impl.logout();
            if (impl.isLogin()) {
                return;
            }
            // The caller hears of the result first, then the registered listeners.
            impl.login(context, new ILoginChannel.LoginListener() {
                @Override
                public void onLogin(LoginImpl.LoginFinishedCallback callback) {
                    // l is called directly on whatever thread the channel calls back on and must
                    // not be null; registered listeners only hear later, through the main handler.
                    l.onLogin(callback);
                }

                @Override
                public void onSuccess(ILoginChannel.AccountInfo info) {
                    l.onSuccess(info);
                    notifyLoginSuccess(info);
                }

                @Override
                public void onFail(int error, String msg) {
                    l.onFail(error, msg);
                    notifyLoginFail(error, msg);
                }
            });

        }
    }

    private void notifyLoginSuccess(final ILoginChannel.AccountInfo info) {

        Runnable notifyLoginSuccessRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (listenersLock) {
                    // Each listener receives its own AccountInfo constructed from info, rather
                    // than the object passed to l.
                    for (Object listener : listeners.toArray()) {
                        if (listener instanceof LoginStatusChangedListener) {
                            ((LoginStatusChangedListener) listener).onLoginSuccess(new ILoginChannel.AccountInfo(info));
                        }
                    }
                }
            }
        };
        getMainHandler().post(notifyLoginSuccessRunnable);
    }

    private void notifyLoginFail(final int errorCode, final String msg) {

        Runnable notifyLoginFailRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (listenersLock) {
                    // The error code and message reach every listener unchanged, after l.onFail
                    // has already seen them.
                    for (Object listener : listeners.toArray()) {
                        if (listener instanceof LoginStatusChangedListener) {
                            ((LoginStatusChangedListener) listener).onLoginFail(errorCode, msg);
                        }
                    }
                }
            }
        };
        getMainHandler().post(notifyLoginFailRunnable);
    }

    /**
     * Posts the same notification as the runnable built inside logout.
     */
    private void notifyLogout() {
        Runnable notifyLogoutRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (listenersLock) {
                    for (Object listener : listeners.toArray()) {
                        if (listener instanceof LoginStatusChangedListener) {
                            ((LoginStatusChangedListener) listener).onLogout();
                        }
                    }
                }
            }
        };
        getMainHandler().post(notifyLogoutRunnable);
    }

    /**
     * 置空登录实现持有的context，以回收内存
     */
    public void recycle() {
        // Only the channel's reference is cleared; the manager keeps its own context and hands it
        // back on the next getter, isLogin or logout call.
        if (loginImpl != null) {
            loginImpl.setContext(null);
        }
    }

    /**
     * Callbacks arrive on the main thread via the posted runnables, each after the direct
     * LoginListener for the same login has been called.
     */
    public interface LoginStatusChangedListener {
        /**
         * 登录成功
         */
        public void onLoginSuccess(ILoginChannel.AccountInfo info);

        /**
         * 登录失败
         */
        public void onLoginFail(int errorCode, String msg);

        /**
         * 登出
         */
        public void onLogout();

    }

}
