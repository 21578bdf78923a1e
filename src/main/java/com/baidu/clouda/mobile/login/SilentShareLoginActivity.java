/*
 * Shows the signed-in account's name and portrait and lets the user confirm it, switch account, or
 * go back to the welcome screen. The name comes from LoginManager's user name, or its display name
 * when that is empty. The portrait comes from LoginManager's cached URL, or else is fetched from
 * the SAPI account service using the session's bduss. Confirming writes a BDUSS cookie for
 * .baidu.com into the WebView cookie store. Confirming and switching both finish with result code
 * 602; cancelling or pressing Back opens GuideWelcomeActivity instead.
 */
package com.baidu.clouda.mobile.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.welcome.GuideWelcomeActivity;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.shell.callback.GetUserInfoCallBack;
import com.baidu.sapi2.shell.response.GetUserInfoResponse;
import com.baidu.sapi2.shell.response.SapiResponse;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SilentShareLoginActivity extends ActionBarActivity implements View.OnClickListener{

    /**
     * Holds the account name shown for confirmation, not a button label.
     */
    @ViewInject(R.id.confirm_user_login)
    private TextView confirmUserLogin;

    @ViewInject(R.id.change_user_login)
    private TextView changeUserLogin;

    @ViewInject(R.id.silent_share_confirm_portait)
    private ImageView portraitImage;


    /**
     * Tapping this layout is the confirm action handled in onClick.
     */
    @ViewInject(R.id.confirm_user_layout)
    private RelativeLayout confirmUserLayout;

    /**
     * Tapping this layout cancels and returns to the welcome screen.
     */
    @ViewInject(R.id.cancel_user_layout)
    private LinearLayout cancelUserLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent_share_login);
        // Must run after setContentView, because the @ViewInject ids are looked up in the inflated
        // layout; before that the view fields cannot be bound.
        ViewUtils.inject(this);

        LoginManager loginManager = LoginManager.getInstance();
        String loginUserName = LoginManager.getInstance().getUserName();
        // TextUtils.isEmpty treats both null and "" as missing, so either falls back to the
        // display name.
        if (TextUtils.isEmpty(loginUserName)) {
            loginUserName = LoginManager.getInstance().getDisplayName();
        }
        confirmUserLogin.setText(loginUserName);

        // A cached portrait URL is loaded at once; without one, getUserPortrait makes an
        // asynchronous request that fills the image later.
        if (!TextUtils.isEmpty(loginManager.getPortrait())) {
            String portraitUrl = LoginManager.getInstance().getPortrait();
            ImageHelper.getImageLoader().displayImage(portraitUrl,portraitImage);
        } else {
            getUserPortrait();
        }
    }

    /**
     * Repeats the same name and portrait fill steps as onCreate.
     */
    private void refreshUserView(){
        LoginManager loginManager = LoginManager.getInstance();
        String loginUserName = LoginManager.getInstance().getUserName();
        if (TextUtils.isEmpty(loginUserName)){
            loginUserName = LoginManager.getInstance().getDisplayName();
        }
        confirmUserLogin.setText(loginUserName);
        if (!TextUtils.isEmpty(loginManager.getPortrait())) {
            String portraitUrl = LoginManager.getInstance().getPortrait();
            ImageHelper.getImageLoader().displayImage(portraitUrl,portraitImage);
        } else {
            getUserPortrait();
        }
    }

    @Override
    @OnClick(value = {R.id.cancel_user_layout,R.id.confirm_user_layout,R.id.change_user_login})
    public void onClick(View v) {
        LogUtils.d1("view's Id is %s",v.getId());
        switch (v.getId()) {
            case R.id.confirm_user_layout:
                syncCookiesAndFinish();
                break;
            case R.id.change_user_login:
                logoutAndFinish();
                break;
            case R.id.cancel_user_layout:
                returnToWelcome();
                break;
            default:
                break;
        }
    }

    /**
     * Logs out, then returns the same result code 602 as the confirm path, so the result code
     * alone does not tell the two apart.
     */
    private void logoutAndFinish(){
        LoginManager.getInstance().logout();

        setResult(602);
        finish();
    }

    /**
     * When there is no SAPI session, no cookie is written, but the cookie store is still synced
     * and the activity still finishes with 602.
     */
    private void syncCookiesAndFinish(){
        SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
        String cookieAnother = null;
        if (sapiAccount!=null){
            // The domain=.baidu.com attribute scopes the BDUSS cookie to every baidu.com subdomain
            // under path /.
            cookieAnother = " BDUSS=" + sapiAccount.bduss + ";domain=.baidu.com;path=/;";
        }else{
            LogUtils.e1("Sapi session is null");
        }
        // createInstance must come before CookieSyncManager.getInstance().sync(); getInstance
        // throws IllegalStateException if it has not been created.
        CookieSyncManager.createInstance(this);
        // 获取 CookieManager
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager 开始管理所有的 Cookie 的读、写操作
        cookieManager.setAcceptCookie(true);
        // 为百度所有 URL 设定将要访问的 Cookie
        if (cookieAnother != null) {
            cookieManager.setCookie(".baidu.com", cookieAnother);
        }
        // 同步,将 Cookie 同步到 WebView 中
        CookieSyncManager.getInstance().sync();
        // 只记录 Cookie 是否存在，不记录其内容
        LogUtils.d1("SilentShareLogin cookieAnother is "
                + (CookieManager.getInstance().getCookie(".baidu.com") != null ? "set" : "null"));

        setResult(602);
        finish();

    }

    private void returnToWelcome(){
        // Finishing after the start removes this screen from the back stack, so Back from the
        // welcome screen does not return here.
        Intent intent = new Intent(this,GuideWelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 获取使用者头像
     */

    public void getUserPortrait() {
        // A request is made only when a session exists and its bduss is non-empty; otherwise the
        // portrait view is left as it is.
        SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
        String bduss = null;

        if (sapiAccount != null) {// sapiAccount 不为 null 时，则为已登录，取其 bduss
            bduss = sapiAccount.bduss;
        }

        if (!TextUtils.isEmpty(bduss)) {
            SapiAccountManager.getInstance().getAccountService().getUserInfo(new GetUserInfoCallBack() {

                @Override
                public void onSuccess(SapiResponse arg0) {
                    final GetUserInfoResponse response = (GetUserInfoResponse) arg0;
                    LogUtils.d1("response="+response);
                    if (response!=null) {
                        String portraitUrl = response.portrait;

                        // An empty portrait URL in the response falls back to the launcher icon.
                        if (TextUtils.isEmpty(portraitUrl)) {
                            portraitImage.setImageResource(R.drawable.ic_launcher);
                        } else {
                            ImageHelper.getImageLoader().displayImage(portraitUrl,portraitImage);
                        }
                    }
                }

                private void showPortrait(GetUserInfoResponse response) {
                    LogUtils.d1("response="+response);
                    if (response!=null) {
                        String portraitUrl = response.portrait;

                        if (TextUtils.isEmpty(portraitUrl)) {
                            portraitImage.setImageResource(R.drawable.ic_launcher);
                        } else {
                            ImageHelper.getImageLoader().displayImage(portraitUrl,portraitImage);
                        }
                    }
                }


                @Override
                public void onSystemError(int arg0) {
                    LogUtils.d1("arg0="+arg0);
                }

                @Override
                public void onNetworkFailed() {
                    LogUtils.d1("");
                }

                @Override
                public void onFinish() {
                    LogUtils.d1("");
                }

                @Override
                public void onBdussInvalid() {
                    LogUtils.d1("");
                    portraitImage.setImageResource(R.drawable.ic_launcher);
                }
            }, bduss);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press (repeat count 0) is handled, by going to the welcome screen.
        // Other keys and held-key repeats return false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            returnToWelcome();
            return true;
        }

        return false;
    }
}
