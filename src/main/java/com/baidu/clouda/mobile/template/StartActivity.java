/*
 * Splash screen shown at launch. When a global finish-all flag is set, it finishes and kills the
 * process; otherwise it holds the splash for SPLASH_DELAY_MS and then opens the next screen. A
 * stored first-login flag picks the route: when false, the timer sends MSG_SHOW_GUIDE; when true,
 * a ZhiDaSwitchAgent loads data in parallel. In that case navigateNext is called from both the
 * timer and the agent's callback, and proceeds only once the timer has fired and the agent no
 * longer needs to wait. Navigation goes through StartHandler messages, and onDestroy clears
 * pending messages so a late timer cannot start a screen.
 */
package com.baidu.clouda.mobile.template;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.baidu.clouda.mobile.welcome.GuideWelcomeActivity;
import com.lidroid.xutils.ViewUtils;

public class StartActivity extends Activity {
    /** 闪屏页加载延迟时间 */
    private static final int SPLASH_DELAY_MS = 2000;
    private static final int MSG_SHOW_GUIDE = 0x0010;
    private static final int MSG_SHOW_ACCOUNT = 0x0100;

    private TinyDB tinyDB;
    StartHandler handler;
    boolean isFirstLogin;
    /**
     * Cleared only by the splash timer; while it is true, navigateNext ignores calls from the
     * agent callback, so the splash stays up at least SPLASH_DELAY_MS.
     */
    boolean mNeedToWait = true;

    // 过渡页
    ZhiDaSwitchAgent zhiDaSwitchAgent;

    /**
     * 知答加载数据 内部接口实现类。 实现onLoadDataDone()方法,在ZhiDaSwitchAgent中做onLoadDataDone()回调。
     */
    private ZhiDaSwitchAgent.ILoadDataCallback loadDataCallback = new ZhiDaSwitchAgent.ILoadDataCallback() {

        @Override
        public void onLoadDataDone() {
            navigateNext();
        }
    };

    /**
     * Returns true after clearing the finish-all flag, finishing this activity and calling
     * ActivityUtils.killProcess. A null intent, or an unset flag, returns false and changes
     * nothing.
     */
    private boolean handleFinishAll(Intent intent) {
        boolean handleFinishAll = false;
        if (intent != null && ActivityUtils.isFinishAllActivity()) {
            handleFinishAll = true;
            ActivityUtils.setFinishAllAcvitiy(false);
            finish();
            ActivityUtils.killProcess();
        }
        return handleFinishAll;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d1("");
        // Setup is skipped when the process is being torn down, so handler and tinyDB stay null in
        // that case; onDestroy null-checks handler for that reason.
        if (!handleFinishAll(getIntent())) {
            setContentView(R.layout.welcome_static_main_activity);
            ViewUtils.inject(this);
            handler = new StartHandler();
            tinyDB = InstanceUtils.getTinyDBInstance(StartActivity.this);
            launchSplash();
        }
    }

    /**
     * 启动闪屏页，2秒后关闭
     */
    private void launchSplash() {
        isFirstLogin = tinyDB.getBoolean("extra_frist_login");

        Runnable timerSplash = new Runnable() {

            @Override
            public void run() {
                // 闪屏时间已到，不再等待，尝试跳转到下一个页面
                mNeedToWait = false;
                navigateNext();
            }
        };

        // Both branches post the same timer; only the first-login branch creates the agent, so
        // loadDataCallback can fire only on that path.
        if (isFirstLogin) {
            handler.postDelayed(timerSplash, SPLASH_DELAY_MS);
            zhiDaSwitchAgent = new ZhiDaSwitchAgent(this, loadDataCallback);
            zhiDaSwitchAgent.doAgentForStart();
        } else {
            handler.postDelayed(timerSplash, SPLASH_DELAY_MS);
        }
    }

    /**
     * 过渡页加载完毕之后，过渡页需要的下一个页面，如果都已经准备好，就显示过渡页
     */
    private void navigateNext() {
        // On the first-login path this runs from the timer and from the agent callback, in either
        // order, and navigates on a call made after the timer has fired while the agent reports no
        // wait. For example, if the callback comes first, mNeedToWait is still true and nothing
        // happens; the timer's later call then navigates. Without an agent, the timer alone
        // decides.
        if (isFirstLogin) {
            LogUtils.d1("mNeedToWait = " + mNeedToWait
                    + " ,mZhiDaSwitchAgent = " + zhiDaSwitchAgent);
            if (!mNeedToWait
                    && (zhiDaSwitchAgent == null || !zhiDaSwitchAgent
                    .needToWait())) {
                // isStillAgent decides whether the agent opens its own next screen; otherwise
                // AccountBeginActivity is opened through the handler.
                if (zhiDaSwitchAgent != null
                        && zhiDaSwitchAgent.isStillAgent()) {
                    zhiDaSwitchAgent.switchToNextActivity();
                    finish();
                } else {
                    handler.sendEmptyMessage(MSG_SHOW_ACCOUNT);
                }
            }
        } else {
            // Without first login no data is awaited, so the guide opens as soon as the timer
            // calls in.
            handler.sendEmptyMessage(MSG_SHOW_GUIDE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d1("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d1("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d1("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d1("");
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every pending message and Runnable, including the splash timer,
            // so no next screen is started after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (zhiDaSwitchAgent != null) {
            // A reply that arrives after the user left must not navigate.
            zhiDaSwitchAgent.callback = null;
        }
        super.onDestroy();
        LogUtils.d1("");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleFinishAll(intent);
        LogUtils.d1("");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.d1("");
    }

    @SuppressLint("HandlerLeak")
    final class StartHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_GUIDE:
                    openGuide();
                    break;
                case MSG_SHOW_ACCOUNT:
                    openAccountBegin();
                    break;
                default:
                    break;
            }
        }

        private void openGuide() {
            Intent intent = new Intent(StartActivity.this, GuideWelcomeActivity.class);
            startActivity(intent);
            finish();
        }

        private void openAccountBegin() {
            Intent intent = new Intent(StartActivity.this, AccountBeginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
