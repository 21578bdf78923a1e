/*
 * Base activity that locks the app behind a quick password after long absences. It records in
 * TinyDB whether the app is in the foreground and when it was last shown. onStart uses that to
 * trigger verification after a background gap of at least two hours, or after a system time change
 * reported by TimeChangedReceiver. While the screen is off it holds a partial wake lock and posts
 * lockTimeoutTask for two hours; turning the screen on cancels both. onDestroy undoes the receiver
 * and screen-observer registrations made in onCreate and clears input-method references to this
 * activity.
 */
package com.baidu.clouda.mobile.template;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.clouda.mobile.bundle.personal.GestureActivity;
import com.baidu.clouda.mobile.bundle.personal.ShortPwdActivity;
import com.baidu.clouda.mobile.framework.FrwActivity;
import com.baidu.clouda.mobile.login.LoginConstants;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.utils.CrmConstants;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LockPasswordUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ScreenObserver;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.baidu.ufosdk.ui.FeedbackActivity;
import com.baidu.ufosdk.ui.FeedbackHotActivity;
import com.baidu.ufosdk.ui.FeedbackListActivity;
import com.baidu.ufosdk.ui.FeedbackViewPagerActivity;

import java.lang.reflect.Field;
import java.util.List;

public class TplBaseActivity extends FrwActivity {

    TinyDB tinyDB;

    /**
     * The stored flag is shared by every subclass instance, so it describes the app as a whole;
     * onStop writes false only when the whole app has left the foreground.
     */
    private String foregroundKey = "ISFOREGROUND_KEY";
    String msgNotifyKey = "MSGNOTIFY_KEY";
    private boolean isForeground = true;
    /**
     * Subclasses call setVerify(false) to stop onStart from calling verify after a long background
     * gap; the screen-off and time-change paths do not check it.
     */
    private boolean verifyFlag = true;

    private ScreenObserver screenObserver;
    Handler handler = new Handler();

    private TimeChangedReceiver timeChangedReceiver;
    private IntentFilter timeChangedFilter;

    PowerManager.WakeLock wakeLock;
    /**
     * Static, so shared by every live instance: once one instance arms the wake lock and timer on
     * screen-off, others skip arming until a screen-on or onDestroy resets it. Each instance still
     * owns its own wakeLock field.
     */
    static boolean isWakeLockHeld = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tinyDB = InstanceUtils.getTinyDBInstance(this);

        timeChangedReceiver = new TimeChangedReceiver();
        timeChangedFilter = new IntentFilter();
        timeChangedFilter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(timeChangedReceiver, timeChangedFilter);

        wakeLock = null;
        initScreenObserver();
    }

    private void initScreenObserver() {
        screenObserver = new ScreenObserver(this);
        screenObserver
                .requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
                    @Override
                    public void onScreenStateChange(boolean screenIsOn) {
                        if (screenIsOn) {
                            handleScreenOn();
                        } else {
                            handleScreenOff();
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The stored value was written by an earlier onStop; false means the app is returning from
        // the background.
        isForeground = tinyDB.getBoolean(foregroundKey);
        LogUtils.d1("isForeGround=" + isForeground
                + ",mLockAlreadyOnScreenOff=" + LoginConstants.sLockAlreadyOnScreenOff);
        // A time change goes straight to the quick-password check and skips the interval test; the
        // flag is cleared first so a single onStart handles it.
        if (CrmConstants.isSystemTimeChanged) {
            CrmConstants.isSystemTimeChanged = false;
            showQuickPasswordIfNeeded();
        } else if (!isForeground) {
            long interval = LockPasswordUtils.getLockIntervalTime(tinyDB);
            LogUtils.d1("interval is %s", interval);
            // 7,200,000 ms is two hours: an interval of 7,199,999 ms does not trigger
            // verification, while 7,200,000 does.
            if (interval >= 7200000L && isVerify()) {
                CrmApplication.getInstance().verify(this);
            }
        }
        if (!isForeground) {
            tinyDB.putBoolean(foregroundKey, true);
        }
        // Cleared on each start so a lock screen shown earlier no longer blocks arming on the next
        // screen-off.
        LoginConstants.sLockAlreadyOnScreenOff = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, and onStop writes it again when the app leaves the
        // foreground.
        tinyDB.putLong("PRE_LOCKED_TIME", System.currentTimeMillis());
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Checks the app rather than this activity, so moving between two activities of this app
        // leaves the stored flags untouched.
        isForeground = CrmApplication.getInstance().isRunningForeground(this);
        if (!isForeground) {
            tinyDB.putBoolean(foregroundKey, false);
            tinyDB.putBoolean(msgNotifyKey, false);

            tinyDB.putLong("PRE_LOCKED_TIME", System.currentTimeMillis());
        }
        LogUtils.d1("isForeGround=" + isForeground
                + ",mLockAlreadyOnScreenOff=" + LoginConstants.sLockAlreadyOnScreenOff);
    }

    @Override
    protected void onDestroy() {
        if (screenObserver != null) {
            screenObserver.stopScreenStateUpdate();
        }
        // The receiver is registered in onCreate.
        unregisterReceiver(timeChangedReceiver);
        // Removes the two-hour timer posted on screen-off so it cannot run against a destroyed
        // activity.
        handler.removeCallbacks(lockTimeoutTask);
        if (wakeLock != null) {
            releaseWakeLock();
            isWakeLockHeld = false;
        }
        // Clears input-method manager fields that still point at views of this activity, so those
        // views no longer hold it in memory.
        fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    /**
     * 启动验证界面
     *
     * @param activity
     * @param clazz
     * @param status
     */
    @SuppressWarnings("rawtypes")
    private void startVerifyActivity(final Activity activity, final Class clazz,
                                     final int status, int requestCode) {
        Intent intent = new Intent();
        if (status != -1) {
            intent.putExtra("status", status);
            intent.putExtra("type", 503);
        }
        intent.setClass(activity, clazz);
        startActivityForResult(intent, requestCode);
        // Marks the lock screen as shown so handleScreenOff skips arming a new timer, except while
        // a feedback page is on top; onStart clears it again.
        LoginConstants.sLockAlreadyOnScreenOff = true;
        LogUtils.d1("mLockAlreadyOnScreenOff="
                + LoginConstants.sLockAlreadyOnScreenOff);
    }

    public boolean isVerify() {
        return verifyFlag;
    }

    public void setVerify(boolean verify) {
        verifyFlag = verify;
    }

    public class TimeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d1(": %s", intent.getAction());
            // The flag is static in CrmConstants and consumed by the next onStart of any
            // TplBaseActivity; each live instance has its own receiver, and all set the same flag.
            CrmConstants.isSystemTimeChanged = true;
        }
    }

    private void acquireWakeLock() {
        // Does nothing if this instance already holds a lock. A partial wake lock keeps the CPU
        // running with the screen off so the delayed lockTimeoutTask can run; it is acquired
        // without a timeout and held until releaseWakeLock.
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 处理屏幕点亮的广播
     */
    private void handleScreenOn() {
        LogUtils.d1("Screen is on");

        // Screen-on undoes everything handleScreenOff set up: the lock, the shared flag and the
        // pending timer.
        releaseWakeLock();
        isWakeLockHeld = false;
        handler.removeCallbacks(lockTimeoutTask);
    }

    /**
     * 处理屏幕熄灭的广播
     *
     * 如果已经弹出了锁屏页且当前不在反馈页面中，则不处理；
     * 否则持有WakeLock，并在两小时后检查是否需要锁屏
     */
    private void handleScreenOff() {
        LogUtils.d1("Screen is off: mLockAlreadyOnScreenOff=" + LoginConstants.sLockAlreadyOnScreenOff);
        tinyDB.putBoolean(msgNotifyKey, false);
        if (LoginConstants.sLockAlreadyOnScreenOff) {
            // A null result matches no feedback class name, so in that case the method returns
            // without arming.
            String activityName = getTopActivityClassName(this);
            String feedbackVPName = FeedbackViewPagerActivity.class.getName();
            String feedbackActName = FeedbackActivity.class.getName();
            String feedbackListName = FeedbackListActivity.class.getName();
            String feedbackHotName = FeedbackHotActivity.class.getName();
            boolean isFromZhiDa = (activityName != null && feedbackVPName.equals(activityName));
            boolean isFromZhiDaInfo = (activityName != null && feedbackActName.equals(activityName));
            boolean isFromZhiDaQuestFB = (activityName != null && feedbackListName.equals(activityName));
            boolean isFromZhiDaHotFB = (activityName != null && feedbackHotName.equals(activityName));

            if (!isFromZhiDa && !isFromZhiDaInfo && !isFromZhiDaQuestFB && !isFromZhiDaHotFB) {
                return;
            }
        }

        // Arms at most once while the shared flag is set; the task goes on this instance's
        // handler, so only this instance's screen-on or destroy removes it.
        if (!isWakeLockHeld) {
            acquireWakeLock();
            handler.postDelayed(lockTimeoutTask, 7200000L);
            isWakeLockHeld = true;
        }
    }

    /**
     * Runs only if the screen stays off for the full two hours, since handleScreenOn and onDestroy
     * remove it.
     */
    Runnable lockTimeoutTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.d("TplBaseActivity", ":runnable");
            showQuickPasswordIfNeeded();
            releaseWakeLock();
        }
    };

    /**
     * 处理锁屏
     */
    private void showQuickPasswordIfNeeded() {
        LogUtils.d1(":");
        // Skipped when quick lock is disabled or when either of the two static shown flags of the
        // verify screens is set.
        if (CrmApplication.getInstance().getLockPatternUtils().isLockEnabled() && !GestureActivity.sGestureIsShow
                && !ShortPwdActivity.sPwdIsShow) {
            // The mode is stored per user under userId + "QUICK_PASSWORD_MODE": "short" opens
            // ShortPwdActivity and "gesture" opens GestureActivity. A null or any other value
            // opens nothing.
            if ("short".equals(
                    tinyDB.getString(LoginManager.getInstance().getUserId()
                            + "QUICK_PASSWORD_MODE",
                            null))) {
                startVerifyActivity(this, ShortPwdActivity.class, 204, 101);
                return;
            }
            if ("gesture".equals(
                    tinyDB.getString(LoginManager.getInstance().getUserId()
                            + "QUICK_PASSWORD_MODE",
                            null))) {
                startVerifyActivity(this, GestureActivity.class, 200, 100);
            }
        }
    }

    /**
     * 获取任务栈中最顶端的Activity的类名
     * @param context
     * @return
     */
    private static String getTopActivityClassName(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName comp = null;
        // Only the first 20 tasks are scanned; the first one whose top activity belongs to this
        // package wins.
        List<RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(20);
        if (runningTaskInfos != null) {
            for (RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                LogUtils.d1("runningTaskInfo is " + runningTaskInfo.topActivity.getPackageName());
                if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                    comp = runningTaskInfo.topActivity;
                    LogUtils.d1("topActivity is " + comp.getClassName());
                    break;
                }
            }
            String topActivity = null;
            if (comp != null) {
                topActivity = comp.getClassName();
            } else {
                // Fallback on API levels above LOLLIPOP: when the first task's base activity is in
                // this package, the package name itself is returned rather than a class name.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    RunningTaskInfo runningTaskInfoTemp = null;
                    if (runningTaskInfos.size() != 0) {
                        runningTaskInfoTemp = runningTaskInfos.get(0);
                    }
                    String topActivityPackage = null;
                    if (runningTaskInfoTemp != null && runningTaskInfoTemp.baseActivity != null) {
                        topActivityPackage = runningTaskInfoTemp.baseActivity.getPackageName();
                    }
                    boolean b = TextUtils.equals(topActivityPackage, context.getPackageName());
                    if (b) {
                        topActivity = topActivityPackage;
                    }
                }
            }
            return topActivity;
        } else {
            LogUtils.d1("runningTaskInfos is  null ");
            return null;
        }

    }

    /**
     * Each of the three fields is read by reflection. A field holding a View of destContext is set
     * to null, while a View of another context ends the loop. Null or non-View values are skipped,
     * and any Throwable (for example, a field absent from this platform's InputMethodManager) is
     * printed before the next field is tried.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(
            Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] arr = new String[] { "mCurRootView", "mServedView", "mNextServedView" };
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                Field f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                final Object obj = f.get(imm);
                if (obj == null || !(obj instanceof View)) {
                    continue;
                }

                View v = (View) obj;
                if (v.getContext() == destContext) {
                    f.set(imm, null);
                } else {
                    LogUtils.d1("break, context is not suitable, get_context="+v.getContext()+" dest_context="+destContext);
                    break;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
