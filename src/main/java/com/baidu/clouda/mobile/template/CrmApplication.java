/*
 * Process-wide setup and shared state. onCreate sets up login, storage, image loading, LappManger,
 * notifications and statistics, then caches the network state in a static flag that a connectivity
 * receiver keeps current, and counts started activities through lifecycle callbacks. Other code
 * reads isNetworkConnected and isRunningForeground from this state, calls verify to show the
 * unlock screen the user chose, and calls registerIMListener to send incoming IM messages to
 * notifications. The lock helpers are made on first use.
 */
package com.baidu.clouda.mobile.template;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.baidu.android.imbclient.mgr.LappManger;
import com.baidu.android.imbclient.mgr.MsgNotifyManager;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.ChatMsgManager;
import com.baidu.android.imsdk.chatmessage.IMessageReceiveListener;
import com.baidu.clouda.mobile.bundle.personal.GestureActivity;
import com.baidu.clouda.mobile.bundle.personal.ShortPwdActivity;
import com.baidu.clouda.mobile.login.LoginImpl;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LockPasswordUtils;
import com.baidu.clouda.mobile.utils.LockPatternUtils;
import com.baidu.clouda.mobile.utils.StatUtils;

import java.util.ArrayList;

/**
 * 应用入口：登录实现、网络状态、图片加载、轻应用和统计的初始化
 */
public class CrmApplication extends Application {

    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static CrmApplication sInstance;
    /**
     * Reads true until onCreate has measured the real state.
     */
    private static boolean sNetworkConnected = true;

    private LockPatternUtils mLockPatternUtils;
    private LockPasswordUtils mLockPasswordUtils;
    /** 已启动（可见）的Activity数 */
    private int mStartedActivities;
    private IMessageReceiveListener mMessageReceiveListener;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        LoginManager.getInstance(this).setLoginImpl(new LoginImpl(this));
        InstanceUtils.getTinyDBInstance(this);
        ImageHelper.initImageLoader(this);
        LappManger.getInstance().init(this);
        MsgNotifyManager.getInstance(this);
        StatUtils.initStat(this);

        // Read once before the receiver is registered, so the first broadcast only publishes when
        // it differs from this value.
        sNetworkConnected = readNetworkState();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = readNetworkState();
                // Only real changes publish an OnNetworkAction, so repeated broadcasts carrying
                // the same state cause no event.
                if (connected != sNetworkConnected) {
                    sNetworkConnected = connected;
                    new TplEventHub.OnNetworkAction(getApplicationContext(), connected).publish();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Android starts the next activity before stopping the previous one, so switching
                // from A to B counts 1, 2, 1 and never passes through 0; only leaving the app
                // brings the count to 0.
                mStartedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static CrmApplication getInstance() {
        return sInstance;
    }

    public static boolean isNetworkConnected() {
        return sNetworkConnected;
    }

    private boolean readNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service and no active network both count as disconnected.
        return info != null && info.isConnected();
    }

    public LockPatternUtils getLockPatternUtils() {
        // Made on first use and then reused for the life of the process.
        if (mLockPatternUtils == null) {
            mLockPatternUtils = new LockPatternUtils(this);
        }
        return mLockPatternUtils;
    }

    public LockPasswordUtils getLockPasswordUtils() {
        if (mLockPasswordUtils == null) {
            mLockPasswordUtils = new LockPasswordUtils(this);
        }
        return mLockPasswordUtils;
    }

    /**
     * 是否有本应用的Activity在前台（onStop中调用时，正在停止的Activity已不计入）
     */
    public boolean isRunningForeground(Context context) {
        return mStartedActivities > 0;
    }

    /**
     * 后台超过两小时回到前台时，按用户设置的方式弹出解锁界面
     */
    public void verify(Activity activity) {
        // Nothing happens unless the pattern helper reports the lock enabled, whichever mode is
        // stored.
        if (!getLockPatternUtils().isLockEnabled()) {
            return;
        }
        // The key is the current user id followed by QUICK_PASSWORD_MODE, so each user keeps a
        // separate setting; a missing value reaches the final else and no screen is shown.
        String mode = InstanceUtils.getTinyDBInstance(this).getString(
                LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", null);
        Intent intent = new Intent();
        // Each lock screen's static show flag stops a second copy from starting while one is
        // already up.
        if ("short".equals(mode) && !ShortPwdActivity.sPwdIsShow) {
            intent.setClass(activity, ShortPwdActivity.class);
            intent.putExtra("status", 204);
        } else if ("gesture".equals(mode) && !GestureActivity.sGestureIsShow) {
            intent.setClass(activity, GestureActivity.class);
            intent.putExtra("status", 200);
        } else {
            return;
        }
        // Reached only when one of the two screens was chosen, so both get the same type extra.
        intent.putExtra("type", 503);
        activity.startActivity(intent);
    }

    /**
     * 注册IM消息监听，新消息交给MsgNotifyManager发通知（只注册一次）
     */
    public void registerIMListener() {
        // The listener is made once, and the same instance is passed on every call, so later calls
        // register that same object again.
        if (mMessageReceiveListener == null) {
            mMessageReceiveListener = new IMessageReceiveListener() {
                @Override
                public void onReceiveMessage(int errorCode, int receiveType, ArrayList<ChatMsg> msgs) {
                    // Hands the whole received batch to MsgNotifyManager whatever errorCode and
                    // receiveType are.
                    MsgNotifyManager.getInstance(CrmApplication.this).handleMessage(CrmApplication.this, msgs);
                }
            };
        }
        ChatMsgManager.registerMessageReceiveListener(this, mMessageReceiveListener);
    }
}
