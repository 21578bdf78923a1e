/*
 * Keeps per-account settings for sound, vibration and notification-bar alerts, a first-login flag,
 * the last used lapp id and a saved lapp list. Each value is stored through ChatUtils under a
 * fixed key together with the uid of the current login session. A single lazily created instance
 * holds the application context that every read and write uses. Setters return without writing
 * when no account is logged in. Getters pass the uid along even when it is null, so their result
 * in that case is whatever ChatUtils returns.
 */
package com.baidu.android.imbclient.utils;

import android.content.Context;

import com.baidu.sapi2.SapiAccountManager;

/**
 * 各级配置项
 */
public class IMConfigUtils {

    /**
     * Shared instance, created by the first getInstance call and returned by all later ones.
     */
    private static IMConfigUtils instance = null;
    private Context mContext;

    private IMConfigUtils(Context context) {
        // getInstance passes the application context, so this long-lived object holds no reference
        // to an Activity.
        this.mContext = context;
    }

    public static IMConfigUtils getInstance(Context context) {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building one. The context passed on any later call
        // is ignored.
        if (instance == null) {
            synchronized (IMConfigUtils.class) {
                if (instance == null) {
                    instance = new IMConfigUtils(
                            context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the session uid as a string while an account is logged in and null otherwise; every
     * setter and getter keys its value by this.
     */
    private static String getLoginUid() {
        if (SapiAccountManager.getInstance().isLogin()) {
            return String.valueOf(SapiAccountManager.getInstance().getSession().uid);
        }
        return null;
    }

    /*
     * 声音和震动的配置
     */
    public void setVibrateTip(boolean val) {
        String uid = getLoginUid();
        if (uid == null) {
            return;
        }
        ChatUtils.writeConfig(mContext, uid,
                "config_vibrate", val);
    }

    public boolean getVibrateTip() {
        String uid = getLoginUid();
        return ChatUtils.readConfig(mContext, uid,
                "config_vibrate");
    }

    public void setRingTip(boolean val) {
        String uid = getLoginUid();
        if (uid == null) {
            return;
        }
        ChatUtils.writeConfig(mContext, uid,
                "config_ring", val);
    }

    public boolean getRingTip() {
        String uid = getLoginUid();
        return ChatUtils.readConfig(mContext, uid,
                "config_ring");
    }

    public void setNotifycationBarTip(boolean val) {
        String uid = getLoginUid();
        if (uid == null) {
            return;
        }
        ChatUtils.writeConfig(mContext, uid,
                "config_notificationbar", val);
    }

    public boolean getNotifycationBarTip() {
        String uid = getLoginUid();
        return ChatUtils.readConfig(mContext, uid,
                "config_notificationbar");
    }

    /*
     * 首次登录的配置
     */
    public boolean isFirstLogin() {
        String uid = getLoginUid();
        return ChatUtils.readConfig(mContext, uid,
                "config_firstlogin");
    }

    /**
     * Writing false under the same key is what makes isFirstLogin report false for this account
     * afterwards.
     */
    public void setFirstLogined() {
        String uid = getLoginUid();
        if (uid == null) {
            return;
        }
        ChatUtils.writeConfig(mContext, uid,
                "config_firstlogin", false);
    }

    /*
     * 保存配置最后一次登陆的公众号
     */
    public long getLastLoginLappId(long defaultId) {
        String uid = getLoginUid();
        return ChatUtils.readLongConfig(mContext, uid,
                "config_curLoginLapp", defaultId);
    }

    public void setLastLoginLappId(long lappId) {
        String uid = getLoginUid();
        if (uid == null) {
            return;
        }
        ChatUtils.writeLongConfig(mContext, uid,
                "config_curLoginLapp", lappId);
    }

    public void setPassLapps(String lapplist) {
        String uid = getLoginUid();
        if (uid == null) {
            return;
        }
        ChatUtils.writeStringConfig(mContext, uid,
                "config_passLapps", lapplist);
    }

    public String getPassLapps(String defLappS) {
        String uid = getLoginUid();
        return ChatUtils.readStringConfig(mContext, uid,
                "config_passLapps", defLappS);
    }

    public void removePassLapps() {
        String uid = getLoginUid();
        if (uid == null) {
            return;
        }
        ChatUtils.removeConfig(mContext, uid,
                "config_passLapps");
    }
}
