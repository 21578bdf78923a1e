/*
 * Launch screen that decides how a user enters the app. When logged out, onCreate starts a
 * web-view login through LoginManager. When logged in, it opens the silent share login screen, or
 * a short password or gesture screen picked from the per-user quick password mode in TinyDB, or
 * goes straight to handleAccountInfo. handleAccountInfo syncs cookies, resets fail counters and
 * hands the account to ZhiDaSwitchAgent, whose loadDataCallback moves on to the next screen and
 * finishes this one. Launched screens report back through onActivityResult, and network events
 * switch between the error views and the web view container.
 */
package com.baidu.clouda.mobile.template;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.android.imbclient.mgr.LappManger;
import com.baidu.clouda.mobile.bundle.personal.GestureActivity;
import com.baidu.clouda.mobile.bundle.personal.ShortPwdActivity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.login.ILoginChannel;
import com.baidu.clouda.mobile.login.LoginConstants;
import com.baidu.clouda.mobile.login.LoginImpl;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.login.SilentShareLoginActivity;
import com.baidu.clouda.mobile.mdui.widget.progress.RotateProgress;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.StatUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.baidu.clouda.mobile.welcome.GuideWelcomeActivity;
import com.baidu.sapi2.SapiWebView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @name AccountBeginActivity
 */
public class AccountBeginActivity extends ActionBarActivity implements View.OnClickListener
{
    /**
     * These views are null until ViewUtils.inject runs in onCreate; initProgressBar,
     * updateNetworkState and showLoading all check for null because of that.
     */
    @ViewInject(R.id.webviewContainer)
    private ViewGroup webViewContainer;
    @ViewInject(R.id.loadingLayout)
    private ViewGroup loadingLayout;
    @ViewInject(R.id.netError)
    private View netErrorView;
    @ViewInject(R.id.refreshEmptyLayout)
    private ViewGroup refreshEmptyLayout;
    private Activity activity;
    private SapiWebView webView;
    private RotateProgress progressBar;
    /**
     * syncCookies reads the web cookies stored for this URL.
     */
    private String homeUrl = "http://www.baidu.com";
    private TinyDB tinyDb;
    /**
     * This agent is created in onCreate before any branch runs, because handleAccountInfo,
     * launchWithStatus and onActivityResult all call it.
     */
    private ZhiDaSwitchAgent switchAgent;
    private Handler handler = new Handler();
    /**
     * onSuccess sets loginInProgress and schedules this task LOGIN_TIMEOUT_MS (10000 ms) later to
     * clear it, so repeated success callbacks within 10 s are ignored. The task is created only in
     * startLogin.
     */
    private Runnable loginResetTask;
    private boolean loginInProgress = false;

    private SimpleZhiDaEntity zhiDaEntity;
    private boolean zhiDaLoaded = false;
    private static final int LOGIN_TIMEOUT_MS = 10000;
    private boolean initialized = false;
    private boolean zhiDaEnabled = true;
    private static final int REQUEST_SHORT_PWD_SETUP = 257;
    private static final int REQUEST_GESTURE_SETUP = 258;

    //  登录成功回调
    private ILoginChannel.LoginListener loginListener = new ILoginChannel.LoginListener() {

        @Override
        public void onSuccess(ILoginChannel.AccountInfo accountInfo) {
            // A second onSuccess arriving before the reset task runs is dropped, so
            // handleAccountInfo runs once per window.
            if (!loginInProgress) {
                loginInProgress = true;
                LoginConstants.setSlientShareLogin(false);
                handleAccountInfo(accountInfo);
                handler.postDelayed(loginResetTask, LOGIN_TIMEOUT_MS);
            }
        }

        @Override
        public void onFail(int errCode, String msg) {
            LogUtils.d1("login.onfail===========");
            // A failed login leaves for the welcome screen and finishes this activity.
            gotoWelcome();
        }

        @Override
        public void onLogin(LoginImpl.LoginFinishedCallback callback) {
            // The login page is loaded into the embedded web view only when dialog login is off
            // and initWebView has already created the view; the callback is attached before
            // loading so the finished login reaches LoginManager.
            if (!LoginConstants.sUseDialogToLogin && webView != null) {
                webView.setOnFinishCallback(callback);
                webView.loadLogin();
            }
        }

    };

    //    数据加载回调
    private ZhiDaSwitchAgent.ILoadDataCallback loadDataCallback = new ZhiDaSwitchAgent.ILoadDataCallback() {

        @Override
        public void onLoadDataDone() {
            // The agent signals that its data is ready; finishing right after switching keeps this
            // screen out of the back stack.
            switchAgent.switchToNextActivity();
            finish();

        }
    };
    /**
     * This listener only logs; onResume registers it, and onPause and onDestroy remove it.
     */
    private LappManger.IMAuthorizationListener imAuthListener = new LappManger.IMAuthorizationListener() {
        @Override
        public void onSuccess() {
            LogUtils.d1("IMAuthorizationListener.onSuccess============");
        }

        @Override
        public void onError(int i) {
            LogUtils.d1("IMAuthorizationListener.onError============");
        }
    };

    /**
     * The progress bar sits inside loadingLayout, so this must run after injection; otherwise
     * progressBar stays null and toggleProgress does nothing.
     */
    private void initProgressBar(){
        if (loadingLayout != null) {
            progressBar = (RotateProgress)loadingLayout.findViewById(R.id.progressBar);
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin);
        activity = this;
        // Injection must come before initProgressBar and updateNetworkState, since both read the
        // injected views.
        ViewUtils.inject(activity);

        initProgressBar();
        // Subscribing picks up later connectivity changes, and the call after it applies the
        // current state at once.
        networkSubscriber.subsribe(activity.getApplicationContext());
        updateNetworkState(CrmApplication.isNetworkConnected());
        tinyDb = InstanceUtils.getTinyDBInstance(activity);
        ImageHelper.initImageLoader(activity);

        switchAgent = new ZhiDaSwitchAgent(this, loadDataCallback);

        // Four routes: not logged in leads to startLogin; silent share login opens its screen; an
        // enabled lock with a "short" or "gesture" mode opens the matching screen; anything else
        // goes straight to handleAccountInfo.
        if (LoginManager.getInstance().isLogin()) {
            if (LoginConstants.getSilentShareLogin()) {
                Intent it = new Intent();
                it.setClass(activity, SilentShareLoginActivity.class);
                // This request code is 602, but onActivityResult switches on the result code, so
                // its case 602 reacts to a 602 result from any screen.
                startActivityForResult(it, 602);
            } else {
                boolean lockEnabled = CrmApplication.getInstance().getLockPatternUtils().isLockEnabled();
                // The mode is stored under userId + "QUICK_PASSWORD_MODE". Calling equals on the
                // literal makes a missing (null) value simply fail the test.
                if (lockEnabled && "short".equals(tinyDb.getString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", null))) {
                    // The cookie is prepared before the lock screen opens, unlike the same branch
                    // in onActivityResult.
                    ZhiDaSwitchHelper.replaceBdussToCookieIfNeed(getApplicationContext());
                    launchWithStatus(activity, ShortPwdActivity.class, 204, 101);
                } else if (lockEnabled && "gesture".equals(tinyDb.getString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", null))) {
                    ZhiDaSwitchHelper.replaceBdussToCookieIfNeed(getApplicationContext());
                    launchWithStatus(activity, GestureActivity.class, 200, 100);
                } else {
                    handleAccountInfo(LoginImpl.getSimpleAccountInfo());
                }
            }
        } else {
            startLogin();
        }
    }

    /**
     * 账户体系流程
     * 1. 无痕登录时启动无痕登录页
     * 2. 否则按快捷密码模式启动短密码或手势
     * 3. 都不需要时直接 handleAccountInfo
     */
    private void routeToAccount() {
        // Runs the same branching as the logged-in part of onCreate.
        if (LoginConstants.getSilentShareLogin()) {
            Intent it = new Intent();
            it.setClass(activity, SilentShareLoginActivity.class);
            startActivityForResult(it, 602);
        } else {
            boolean lockEnabled = CrmApplication.getInstance().getLockPatternUtils().isLockEnabled();
            if (lockEnabled && "short".equals(tinyDb.getString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", null))) {
                ZhiDaSwitchHelper.replaceBdussToCookieIfNeed(getApplicationContext());
                launchWithStatus(activity, ShortPwdActivity.class, 204, 101);
            } else if (lockEnabled && "gesture".equals(tinyDb.getString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", null))) {
                ZhiDaSwitchHelper.replaceBdussToCookieIfNeed(getApplicationContext());
                launchWithStatus(activity, GestureActivity.class, 200, 100);
            } else {
                handleAccountInfo(LoginImpl.getSimpleAccountInfo());
            }
        }
    }

    /**
     * Clears the logged-out state: syncs cookies, clears silent share login, records the start
     * time, and resets both fail counters to 0. If the lock is enabled but neither ISGESTURE nor
     * ISSHORTPASSWD is stored for the user, it opens GestureActivity (status 201, request 102).
     * Otherwise it passes the account to the agent.
     */
    private void handleAccountInfo(ILoginChannel.AccountInfo info) {
        LogUtils.d1("login.onSuccess, AccountInfo is " + info.displayName);
        syncCookies();
        LoginConstants.setSlientShareLogin(false);
        StatUtils.insertStartTime(getApplicationContext());
        boolean shortPwdEnabled = CrmApplication.getInstance().getLockPatternUtils().isLockEnabled();
        String isGuesture = tinyDb.getString(LoginManager.getInstance().getUserId() + "ISGESTURE", null);
        String isShortPwd = tinyDb.getString(LoginManager.getInstance().getUserId() + "ISSHORTPASSWD", null);
        tinyDb.putInt(LoginManager.getInstance().getUserId() + "shortpwd_fail_counts", 0);
        tinyDb.putInt(LoginManager.getInstance().getUserId() + "gesture_fail_counts", 0);

        if (shortPwdEnabled && isGuesture == null && isShortPwd == null) {
            launchWithStatus(this.activity, GestureActivity.class, 201, 102);
        } else {
            // 业务入口需要获取用户信息
            switchAgent.doAgentForAccount(info);
            // When the agent must wait, the loading view stays up until loadDataCallback switches
            // screens and finishes.
            if (switchAgent.needToWait()) {
                showLoading(true);
            }
        }
    }

    /**
     * The web view must exist before login() runs, because the onLogin callback loads the login
     * page into it.
     */
    private void startLogin() {
        // init webview
        this.initWebView();

        // trigger login flow
        LoginManager.getInstance().login(this, loginListener);

        // resets loginInProgress to false once the login timeout has passed
        this.loginResetTask = new Runnable() {
            @Override
            public void run() {
                loginInProgress = false;
            }
        };
    }

    /**
     * Same lock-mode choice as in onCreate, but without replacing the cookie first.
     */
    private void routeByLockMode() {
        boolean lockEnabled = CrmApplication.getInstance().getLockPatternUtils().isLockEnabled();
        if (lockEnabled && "short".equals(tinyDb.getString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", null))) {
            launchWithStatus(activity, ShortPwdActivity.class, 204, 101);
        } else if (lockEnabled && "gesture".equals(tinyDb.getString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", null))) {
            launchWithStatus(activity, GestureActivity.class, 200, 100);
        } else {
            handleAccountInfo(LoginImpl.getSimpleAccountInfo());
        }
    }

    /**
     * createInstance must precede CookieSyncManager.getInstance. The cookie for homeUrl goes
     * through ZhiDaSwitchHelper and is stored under "Cookie" in TinyDB; it may be null, as the log
     * line shows.
     */
    private void syncCookies() {
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager.getInstance().sync();
        cookieManager.setAcceptCookie(true);
        String cookie = cookieManager.getCookie(homeUrl);
        String newCookie = ZhiDaSwitchHelper.addBdussToCookieIfNeed(cookie);
        LogUtils.d1("Cookie synced, newCookie " + (newCookie == null ? "is null" : "is set"));
        tinyDb.putString("Cookie", newCookie);
    }

    /**
     * Opens the welcome guide and finishes this screen, so back does not return here.
     */
    private void gotoWelcome() {

        Intent intent = new Intent(AccountBeginActivity.this, GuideWelcomeActivity.class);
        startActivity(intent);
        AccountBeginActivity.this.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    /**
     * init webView
     */
    private void initWebView() {
        // The view is created only once. Adding it at index 0 puts it beneath the container's
        // other children.
        if (webView == null) {
            webView = new SapiWebView(activity);
            // disable hardware acceleration on C8813Q
            if (Build.MODEL.toUpperCase().contains("C8813Q")) {
                LogUtils.d1("Disable SapiWebView hardware accelerated");
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            webViewContainer.addView(webView, 0, params);
        }

        // The scroll bar and JavaScript are turned on only when login runs in the embedded page
        // rather than in a dialog.
        if (!LoginConstants.sUseDialogToLogin && webView != null) {
            webView.setVerticalScrollBarEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }

    /**
     * A status of -1 sends no extras; any other status adds "status" plus "type" 501. After
     * starting the screen, the agent runs on the current account without its callback, so
     * onActivityResult may later find needToWait still true.
     */
    private void launchWithStatus(Activity activity, Class<?> cls, int status, int requestCode) {
        LogUtils.d1("clazz=" + cls + ",status=" + status + ",requestCode=" + requestCode);
        Intent intent = new Intent();
        if (status != -1) {
            intent.putExtra("status", status);
            intent.putExtra("type", 501);
        }
        intent.setClass(activity, cls);
        startActivityForResult(intent, requestCode);
        switchAgent.doAgentNotCallBack(LoginImpl.getSimpleAccountInfo());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is only logged; every branch below depends on resultCode alone.
        LogUtils.d1("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data + ",mLoadingZhiDaList=" + switchAgent.isLoadingZhiDaList());
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                // While the silent loading is still going on, it is run again with the callback;
                // loadDataCallback later switches screens and finishes.
                if (switchAgent.needToWait()) {
                    switchAgent.doAgentForAccount(LoginImpl.getSimpleAccountInfo());
                    showLoading(true);
                } else {
                    switchAgent.switchToNextActivity();
                    finish();
                }
                break;
            case RESULT_CANCELED:
                finish();
                break;
            // Result 600 opens GestureActivity (status 201, request 102), and result 601 opens
            // ShortPwdActivity (status 203, request 103).
            case 600:
                launchWithStatus(activity, GestureActivity.class, 201, 102);
                break;
            case 601:
                launchWithStatus(activity, ShortPwdActivity.class, 203, 103);
                break;
            case 602:
                // Checks login again: logged in follows the same lock-mode choice as onCreate,
                // without the cookie step; logged out restarts the web-view login.
                if (LoginManager.getInstance().isLogin()) {
                    boolean lockEnabled = CrmApplication.getInstance().getLockPatternUtils().isLockEnabled();
                    if (lockEnabled && "short".equals(tinyDb.getString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", null))) {
                        launchWithStatus(activity, ShortPwdActivity.class, 204, 101);
                    } else if (lockEnabled && "gesture".equals(tinyDb.getString(LoginManager.getInstance().getUserId() + "QUICK_PASSWORD_MODE", null))) {
                        launchWithStatus(activity, GestureActivity.class, 200, 100);
                    } else {
                        handleAccountInfo(LoginImpl.getSimpleAccountInfo());
                    }
                } else {
                    startLogin();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is consumed and goes to the welcome screen.
        // Other keys return false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            gotoWelcome();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LappManger.getInstance().removeIMAuthorizationListener(imAuthListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LappManger.getInstance().addIMAuthorizationListener(imAuthListener);
    }

    /**
     * The web view is removed from its container before it is destroyed, and a pending login reset
     * is cancelled so it cannot run after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.networkSubscriber.unsubscribe();

        LappManger.getInstance().removeIMAuthorizationListener(imAuthListener);
        this.showLoading(false);

        webViewContainer.removeAllViews();
        destroyWebView();

        if (this.loginResetTask != null) {
            handler.removeCallbacks(this.loginResetTask);
        }

        LoginManager.getInstance(this).recycle();
    }

    /**
     * destroy webView
     */
    private void destroyWebView() {
        // An exception from stopLoading or destroy is only printed, and webView then stays
        // non-null.
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.destroy();
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * update networkState
     */
    private void updateNetworkState(boolean isConnected) {
        // Only refreshEmptyLayout is null-checked. When connected, both error views are hidden and
        // the web view container is shown; when not, the reverse.
        if (refreshEmptyLayout != null) {
            netErrorView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
            refreshEmptyLayout.setVisibility(isConnected ? View.GONE : View.VISIBLE);
            webViewContainer.setVisibility(isConnected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removes a pending reset so loginInProgress is not cleared later.
     */
    private void cancelLoginReset() {
        if (this.loginResetTask != null) {
            handler.removeCallbacks(this.loginResetTask);
        }
    }

    /**
     * show progress dialog
     *
     * @param flag
     */
    private void showLoading(boolean flag) {
        // Passing false hides the layout and stops the progress bar. This method only disables the
        // web view, and only when showing.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
            toggleProgress(flag);
        }
        if (webView != null && flag) {
            webView.setEnabled(false);
        }
    }

    /**
     * 切换载入
     *
     * @param isStart
     */
    private void toggleProgress(boolean isStart) {
        // stop is called only on a bar that reports it is running.
        if (progressBar != null) {
            if (isStart) {
                progressBar.start();
            } else {
                if (progressBar.isStart()) {
                    progressBar.stop();
                }
            }
        }
    }

    /**
     * 无网络刷新事件
     *
     * @param view
     */
    @OnClick(R.id.errorReload)
    @Override
    public void onClick(View view) {
        // The no-network reload button opens the system settings through ActivityUtils.
        switch (view.getId()) {
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(activity);
                break;
        }
    }

// 网络变化回调
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>()
    {
        // The subscriber is a field initializer, so it exists before onCreate subscribes it; each
        // published event passes isNetworkConnected to updateNetworkState.
        @Override
        public void onPublish(TplEventHub.OnNetworkAction msg) {
            handleNetworkAction((TplEventHub.OnNetworkAction) msg);
        }

        private void handleNetworkAction(TplEventHub.OnNetworkAction msg)
        {
            updateNetworkState(msg.isNetworkConnected);
        }
    };

}
