/*
 * Reports screen on/off changes to a single listener. requestScreenStateUpdate stores the
 * listener, registers a receiver for the SCREEN_ON and SCREEN_OFF broadcasts, then immediately
 * reports the current state read through a reflected PowerManager.isScreenOn.
 * stopScreenStateUpdate unregisters that receiver, so it must only follow a request. The reflected
 * Method is static and shared by every instance.
 */
package com.baidu.clouda.mobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class ScreenObserver {

    public static Method getReflectScreenState() {
        return mReflectScreenState;
    }

    public static void setReflectScreenState(Method reflectScreenState) {
        mReflectScreenState = reflectScreenState;
    }

    private Context mContext;
    private static Method mReflectScreenState;
    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;

    public static interface ScreenStateListener {
        public void onScreenStateChange(boolean isScreenOn);
    }

    public ScreenObserver(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
        // If isScreenOn cannot be found, the static field keeps its previous value, null on first
        // use, and isScreenOn below then reports false.
        try {
            // reflect
            setReflectScreenState(PowerManager.class.getMethod("isScreenOn"));
        } catch (NoSuchMethodException e) {
            LogUtils.d1("API < 7," + e);
        }
    }

    /**
     * 请求屏幕状态更新
     *
     * @param listener
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mScreenStateListener = listener;
        startScreenBroadcastReceiver();
        // The receiver is registered before the current state is read, so a change that happens
        // right after the read still arrives as a broadcast.
        firstGetScreenState();
    }

    /**
     * 第一次主动获取屏幕状态，而不是去等待广播
     */
    private void firstGetScreenState() {
        PowerManager pm = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        if (isScreenOn(pm)) {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenStateChange(true);
            }
        } else {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenStateChange(false);
            }
        }
    }

    public void stopScreenStateUpdate() {
        // Android throws IllegalArgumentException when the receiver is not registered, so calling
        // this before requestScreenStateUpdate, or twice, fails.
        mContext.unregisterReceiver(mScreenReceiver);
    }

    private void startScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    private static boolean isScreenOn(PowerManager pm) {
        boolean isOn = false;
        try {
            // A null cached Method or a failed invoke throws and is caught, so the screen is then
            // treated as off.
            isOn = (Boolean) getReflectScreenState().invoke(pm);
        } catch (Exception e) {
            // 无操作
        }
        return isOn;
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                mScreenStateListener.onScreenStateChange(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                mScreenStateListener.onScreenStateChange(false);
            }

        }

    }

}
