/*
 * Splash screen that fades out its decorations and runs a radial transition centered on the blue
 * ball. It then moves on to the account screen or the guide screen, depending on a first-login
 * flag read from TinyDB. The three steps are delayed runnables on one MessageHandler. The last one
 * sends a message whose handler starts the next activity and finishes this one. An intent with
 * extra_finish_all closes the screen, whether it arrives at creation or as a new intent, and
 * onDestroy clears the handler so nothing pending fires afterwards.
 */
package com.baidu.clouda.mobile.template.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.reveal.carbon.widget.TransitionLayout;
import com.baidu.clouda.mobile.template.AccountBeginActivity;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.baidu.clouda.mobile.welcome.GuideWelcomeActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.Animator;

public class TransitionActivity extends Activity {

    private static final int FADE_DURATION = 900;
    private static final int RADIAL_DURATION = 2000;
    private static final int STARTUP_DELAY = 2200;

    private static final int REQUEST_CODE_ACCOUNT = 10;

    boolean firstLogin;
    /**
     * The two message codes only need to differ; handleMessage maps MSG_ACCOUNT to the account
     * screen and MSG_GUIDE to the guide screen.
     */
    private static final int MSG_ACCOUNT = 1 << 8;
    private static final int MSG_GUIDE = 1 << 4;
    MessageHandler handler;
    private TinyDB tinyDb;

    @ViewInject(R.id.welcome_blue_ball)
    View blueBall;

    @ViewInject(R.id.welcome_yellow_ball)
    View yellowBall;

    @ViewInject(R.id.welcome_green_ball)
    View greenBall;

    @ViewInject(R.id.welcome_copyright_text)
    TextView copyrightText;

    @ViewInject(R.id.welcome_middle_logo)
    View middleLogo;

    @ViewInject(R.id.transitionLayout)
    TransitionLayout transitionLayout;

    Animation fadeAnimation;

    /**
     * No-op listener handed to the transition layout; all four callbacks are empty, so navigation
     * is driven only by the handler timing.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Returns true when the intent carries extra_finish_all and the activity was finished, which
     * tells onCreate to skip building the screen.
     */
    private boolean finishIfRequested(Intent intent) {
        boolean finished = false;
        if (intent != null) {
            final boolean finishAll = intent.getBooleanExtra("extra_finish_all", false);
            if (finishAll) {
                finish();
                finished = true;
            }
        }
        return finished;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d1("");
        if (!finishIfRequested(getIntent())) {
            setContentView(R.layout.welcome_transition_main_activity);// 把此处的布局文件内容设置为Acitivity的主要内容.
            ViewUtils.inject(this);// 给各个顶层的View实例注入初始值.
            // handler must exist before scheduleStartup, and firstLogin must be read before the
            // final step, which branches on it.
            handler = new MessageHandler();
            tinyDb = InstanceUtils.getTinyDBInstance(TransitionActivity.this);
            firstLogin = tinyDb.getBoolean("extra_frist_login");
            scheduleStartup();
        }
    }

    private void scheduleStartup() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOutViews();//渐隐退出视图
            }
        }, 100);
        // Posted on the handler like the other steps, so ordering stays by delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRadialTransition();//启动转换动画
            }
        }, 300);
        // At STARTUP_DELAY, 2200 ms after creation, the next screen is chosen; the fade, started
        // at 100 ms with a 900 ms duration, has ended by 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendNextMessage();//发送下一条消息
            }
        }, STARTUP_DELAY);//指定时间间隔后
    }

    private void fadeOutViews() {
        // One animation instance is shared by all four views; fill-after keeps them at alpha 0
        // once it ends instead of snapping back.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);//创建渐变动画
        fadeAnimation.setDuration(FADE_DURATION);
        fadeAnimation.setRepeatCount(0);
        fadeAnimation.setFillAfter(true);//执行完成后就保存最终状态
        copyrightText.startAnimation(fadeAnimation);//都且立即显示动画
        greenBall.startAnimation(fadeAnimation);
        yellowBall.startAnimation(fadeAnimation);
        middleLogo.startAnimation(fadeAnimation);
    }

    private void startRadialTransition() {
        // The blue ball is the hotspot the radial transition spreads from, and it is the one ball
        // left out of the fade.
        transitionLayout.setHotspot(blueBall);
        transitionLayout.setListener(animatorListener);
        transitionLayout.startTransition(TransitionLayout.TransitionType.Radial, true, RADIAL_DURATION);
    }

    private void sendNextMessage() {
        // firstLogin true leads to the account screen, false to the guide.
        if (firstLogin) {
            handler.sendEmptyMessage(MSG_ACCOUNT);
        } else {
            handler.sendEmptyMessage(MSG_GUIDE);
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
        super.onDestroy();
        LogUtils.d1("");
        if (handler != null) {
            // Passing null removes every pending runnable and message, so leaving before the
            // delays elapse starts no next screen.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d1("");
        // The return value is not needed here: if the extra is set the activity finishes,
        // otherwise the running animation carries on.
        finishIfRequested(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.d1("");
    }

    final class MessageHandler extends Handler {

        @SuppressLint("HandlerLeak")
        public MessageHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GUIDE:
                    startGuideActivity();
                    break;
                case MSG_ACCOUNT:
                    startAccountActivity();
                    break;
            }
        }

        private void startGuideActivity() {
            Intent intent = new Intent(TransitionActivity.this, GuideWelcomeActivity.class);
            startActivity(intent);
            // Finishing right after starting the next activity keeps the splash out of the back
            // stack; the account path does the same.
            finish();
        }

        private void startAccountActivity() {
            Intent intent = new Intent(TransitionActivity.this, AccountBeginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ACCOUNT);
            finish();
        }

    }

}
