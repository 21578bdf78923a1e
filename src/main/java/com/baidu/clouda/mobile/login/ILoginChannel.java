/*
 * Defines what a login backend must provide so callers can check login state, start and end a
 * login, and read account details. AccountInfo carries the session fields. LoginListener receives
 * the outcome, or the request to run the login UI itself when no dialog is used.
 */
package com.baidu.clouda.mobile.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;

import com.baidu.sapi2.SapiAccount;

public interface ILoginChannel {

    public boolean isLogin();
    public void login(Context context,LoginListener l);
    public void logout();

    public Bitmap getUserPortrait();
    
    public AccountInfo getAccountInfo();
    
    public void setContext(Context context);
    
    public static class AccountInfo{
        public String bduss;
        public String userName;
        public Parcelable.Creator<SapiAccount> CREATOR;
        public String uid;
        public String displayName;
        public String app;
        public String ptoken;
        public String stoken;
        public String devicetoken;
        public String email;
        public String phone;
        public String portrait;
        public String extra;
        
        /**
         * Package-private, so only classes in this package can create instances.
         */
        AccountInfo(){
            
        }
        
        /**
         * Copies every field reference from info, which makes a shallow copy; a null info leaves
         * all fields null.
         */
        AccountInfo(AccountInfo info){
            if(info != null){
                bduss = info.bduss;
                userName = info.userName;
                CREATOR = info.CREATOR;
                uid = info.uid;
                displayName = info.displayName;
                app = info.app;
                ptoken = info.ptoken;
                stoken = info.stoken;
                devicetoken = info.devicetoken;
                email = info.email;
                phone = info.phone;
                extra = info.extra;
                portrait = info.portrait;
            }
        }
    }
    
    public interface LoginListener {
        public static final int ERROR_CODE_TIMEOUT = -1;
        public static final int ERROR_CODE_CANCEL = -2;

        /**
         * Receives the callback whose onFinish the host must invoke once its own login UI ends.
         */
        public void onLogin(LoginImpl.LoginFinishedCallback callback);
        
        public void onSuccess(AccountInfo info);
        public void onFail(int error, String msg);
    }
    
    public void setLoginListener(LoginListener l);
    public LoginListener getLoginListener();
    
}
