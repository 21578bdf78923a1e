/*
 * Implements ILoginChannel on top of the SAPI account SDK. The constructor registers a one-shot
 * silent-share listener, configures the SDK, gets the account service and caches a TinyDB handle.
 * Login either shows LightAppAuthDialog or hands a LoginFinishedCallback to the caller's listener;
 * both paths end in onFinish, which closes the dialog and reports success or failure. Account
 * details are cached in accountInfo, rebuilt when the session user changes, and filled in later
 * with email, phone and portrait. Logout ends the SDK session, drops the cache and clears the
 * BDUSS web cookie and the stored cookie string.
 */
package com.baidu.clouda.mobile.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiAccountService;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.callback.GetUserInfoCallBack;
import com.baidu.sapi2.shell.response.GetUserInfoResponse;
import com.baidu.sapi2.shell.response.SapiResponse;
import com.baidu.sapi2.utils.enums.Domain;

public class LoginImpl implements ILoginChannel {

    private LightAppAuthDialog dialog;
    private Context context;
    private SapiAccountService accountService;
    private final static String SKIN_PATH = "file:///android_asset/sapi_theme/style.css";

    private LoginListener loginListener;
    /**
     * Cached account built from the session. It is cleared on logout and whenever the session uid
     * no longer matches.
     */
    private AccountInfo accountInfo;
    
    private TinyDB tinyDb;

    /**
     * Each construction registers a new silent-share listener and re-initializes the process-wide
     * SapiAccountManager with this context's application context.
     */
    public LoginImpl(Context context) {
        this.context = context;
        registerSilentShareListeners();
        init();
        tinyDb = InstanceUtils.getTinyDBInstance(context);
    }

    public void init() {
        SapiConfiguration sapiConfiguration = new SapiConfiguration.Builder(context.getApplicationContext())
                .setProductLineInfo(SapiConfigConstants.productLine, SapiConfigConstants.version,
                        SapiConfigConstants.apiKey).showRegLink(false).setRuntimeEnvironment(Domain.DOMAIN_ONLINE)
                .skin(SKIN_PATH).debug(true).build();

        SapiAccountManager.getInstance().init(sapiConfiguration);
        accountService = SapiAccountManager.getInstance().getAccountService();
    }

    
    public void registerSilentShareListeners() {
        // 注册一个 SilentShareListener 以在后台登录之后执行后续操作
        SapiAccountManager.registerSilentShareListener(new SapiAccountManager.SilentShareListener() {
            @Override
            public final void onSilentShare() {
                // 第三方可以于此处理
                LogUtils.d1("==============onSilentShare===============");
                // Unregistering right after setting the flag makes this callback fire at most once
                // per registration.
                LoginConstants.setSlientShareLogin(true);
                SapiAccountManager.unregisterSilentShareListener();
            }
        });
    }
    

    @Override
    public boolean isLogin() {
        // getSapiConfiguration is called only as a probe; an IllegalStateException is printed and
        // the login check still goes ahead.
        try {
            SapiAccountManager.getInstance().getSapiConfiguration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return SapiAccountManager.getInstance().isLogin();
    }

    @Override
    public void login(Context context, LoginListener l) {

        try {
            SapiAccountManager.getInstance().getSapiConfiguration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // When already logged in, nothing happens and the listener gets no callback.
        if (!SapiAccountManager.getInstance().isLogin()) {
            // Drops any earlier dialog before creating a new one, so only one is held.
            releaseLoginDialog();
            if(LoginConstants.sUseDialogToLogin){
                dialog = new LightAppAuthDialog(context, new LoginFinishedCallback(l));
                dialog.show();
            } else {
                // Without a dialog the caller runs the login UI and must call onFinish on the
                // given callback to complete the flow. A null listener means nothing is started.
                if(l != null)
                    l.onLogin(new LoginFinishedCallback(l));
            }
        }

    }

    /**
     * Code and message sent to onFail when onFinish finds no login.
     */
    private final class CancelInfo {
        public final static int errorCode = 1;
        public final static String message = "login canceled";
    }

    @Override
    public void logout() {
        try {
            SapiAccountManager.getInstance().getSapiConfiguration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        
        SapiAccountManager.getInstance().logout();
        accountInfo = null;

        if (context != null){
            // 清理Cookie数据
            try {
                // createInstance must come before CookieSyncManager.getInstance, which the sync
                // call below uses.
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Overwrites the BDUSS cookie on the baidu.com domain with no value, so WebViews
                // no longer send the previous value.
                cookieManager.setCookie("http://www.baidu.com", "BDUSS=;domain=baidu.com;path=/");
                CookieSyncManager.getInstance().sync();
                tinyDb.putString("Cookie", null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public AccountInfo getAccountInfo() {

        SapiAccount currentSession = SapiAccountManager.getInstance().getSession();
        // String.valueOf makes the uid comparison null-safe, since two null uids both become
        // "null" and match. For example, a cached uid 123 with a session uid 456 drops the cache,
        // and it is rebuilt below.
        if (accountInfo != null && (currentSession == null
                || !String.valueOf(currentSession.uid).equals(String.valueOf(accountInfo.uid)))) {
            accountInfo = null;
        }

        if(isLogin() && accountInfo == null){
            SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
            
            if(accountService == null)
                accountService = SapiAccountManager.getInstance().getAccountService();
            
            accountInfo= new AccountInfo();
            accountInfo.app = sapiAccount.app;
            accountInfo.bduss = sapiAccount.bduss;
            accountInfo.displayName = sapiAccount.displayname;
            accountInfo.extra = sapiAccount.extra;
            accountInfo.ptoken = sapiAccount.ptoken;
            accountInfo.stoken = sapiAccount.stoken;
            accountInfo.uid = sapiAccount.uid;
            accountInfo.userName = sapiAccount.username;
            
            LogUtils.d1("sapiAccount=" + sapiAccount.app + "," + sapiAccount.username + "," + sapiAccount.uid + ","
                    + sapiAccount.displayname);
            
            // The callback fills this same object later. The first call therefore returns it with
            // email, phone and portrait still null; they appear on later calls once the request
            // succeeds, unless the cache was replaced in between.
            final AccountInfo fetchedInfo = accountInfo;
            accountService.getUserInfo(new GetUserInfoCallBack() {

                @Override
                public void onSuccess(SapiResponse response) {
                    updateUserInfo((GetUserInfoResponse) response);
                }

                @Override
                public void onSystemError(int errorCode) {
                    
                }

                @Override
                public void onNetworkFailed() {
                    
                }

                @Override
                public void onFinish() {
                    
                }

                @Override
                public void onBdussInvalid() {
                    
                }

                private void updateUserInfo(GetUserInfoResponse userdata) {
                    //更新用户邮箱、手机号和头像信息
                    fetchedInfo.email = userdata.secureEmail;
                    fetchedInfo.phone = userdata.secureMobile;
                    fetchedInfo.portrait = userdata.portrait;
                }

            }, sapiAccount.bduss);
        }
        
        return accountInfo;
    }

    @Override
    public Bitmap getUserPortrait() {
        // Always null; the only portrait data here is AccountInfo's portrait field.
        return null;
    }

    private final class SapiConfigConstants {
        final static String version = "1";
        final static String productLine = "crmmobile";
        final static String apiKey = "YOUR_SAPI_SIGN_KEY";
    }

    /**
     * Passes the SDK web login's finish event on to a LoginListener; both the dialog path and the
     * listener-driven path use it.
     */
    public class LoginFinishedCallback implements SapiWebView.OnFinishCallback {
        LoginListener listener;

        public LoginFinishedCallback(LoginListener l) {
            this.listener = l;
        }

        /**
         * 登录流程结束时回调：关闭登录对话框，并根据登录状态通知监听者
         */
        @Override
        public void onFinish() {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (SapiAccountManager.getInstance().isLogin()) {
                if (listener != null) {
                    // Replaces the cache with session fields only, without the email, phone and
                    // portrait lookup. A null listener skips this and leaves the cache as it was.
                    accountInfo = getSimpleAccountInfo();
                    listener.onSuccess(accountInfo);
                }
            } else {
                if (listener != null)
                    listener.onFail(CancelInfo.errorCode, CancelInfo.message);
            }
        }
    }

    /**
     * Does nothing: listeners are passed to each login call instead, and getLoginListener always
     * returns null.
     */
    @Override
    public void setLoginListener(LoginListener l) {
    }

    @Override
    public LoginListener getLoginListener() {
        return null;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        
        // A null context also releases the dialog, which is how LoginManager.recycle frees it.
        if(context == null){
            releaseLoginDialog();
        }
    }
    
    /**
     * Static, so it reads the SDK session without touching the cache; it returns null when no
     * session exists.
     */
    public static AccountInfo getSimpleAccountInfo(){
        AccountInfo accountInfo = null;
        
        SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();

        if(sapiAccount != null){
            accountInfo= new AccountInfo();
            accountInfo.app = sapiAccount.app;
            accountInfo.bduss = sapiAccount.bduss;
            accountInfo.displayName = sapiAccount.displayname;
            accountInfo.extra = sapiAccount.extra;
            accountInfo.ptoken = sapiAccount.ptoken;
            accountInfo.stoken = sapiAccount.stoken;
            accountInfo.uid = sapiAccount.uid;
            accountInfo.userName = sapiAccount.username;
            
            LogUtils.d1(accountInfo.app + "," + accountInfo.userName  + "," + accountInfo.uid
                    + "," + accountInfo.displayName);
        }
        
        return accountInfo;
    }
    
    
    public void releaseLoginDialog(){
        
        if(dialog != null){
            dialog.releaseMemory();
            dialog = null;
        }
    }

}
