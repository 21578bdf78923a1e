/*
 * Holds shared login-related request, status, type and switch codes plus process-wide flags.
 * Within each group the codes are chained by adding 1 to the previous one, so inserting a value
 * shifts every later code in that group.
 */
package com.baidu.clouda.mobile.login;

public class LoginConstants {

    public static boolean sLockAlreadyOnScreenOff = false;
    
    /**
     * Read by LoginImpl.login: true shows LightAppAuthDialog, and false hands the login UI to the
     * listener's onLogin.
     */
    public static boolean sUseDialogToLogin = false;

    // for crm
    // for unlocking the screen
    public static final int REQUEST_FOR_UNLOCK_GESTURE = 100;
    public static final int REQUEST_FOR_UNLOCK_SHORTPASSWD = REQUEST_FOR_UNLOCK_GESTURE + 1;

    // for creating gesture/shortpassword
    public static final int REQUEST_FOR_CREATE_GESTURE = REQUEST_FOR_UNLOCK_SHORTPASSWD + 1;
    /**
     * The chain gives 100, 101, 102, and 103 here.
     */
    public static final int REQUEST_FOR_CREATE_SHORTPASSWD = REQUEST_FOR_CREATE_GESTURE + 1;

    // for set password
    public static final int STAUS_UNLOCK_GESTURE = 200;
    public static final int STAUS_CREATE_GESTURE = STAUS_UNLOCK_GESTURE + 1;
    public static final int STAUS_UNLOCK_AND_CREATE_GESTURE = STAUS_CREATE_GESTURE + 1;
    public static final int STAUS_CREATE_SHORTPWD = STAUS_UNLOCK_AND_CREATE_GESTURE + 1;
    public static final int STAUS_UNLOCK_SHORTPWD = STAUS_CREATE_SHORTPWD + 1;
    public static final int STAUS_UNLOCK_AND_CREATE_SHOETPWD = STAUS_UNLOCK_SHORTPWD + 1;
    /**
     * Ends the 200 chain at 206.
     */
    public static final int STAUS_CONFIRM_SHOETPWD = STAUS_UNLOCK_AND_CREATE_SHOETPWD + 1;

    // for password callback
    public static final int PASSWORD_INPUT_ERROR = 300;
    public static final int PASSWORD_INPUT_SUCC = PASSWORD_INPUT_ERROR + 1;
    public static final int PASSWORD_CREATE = PASSWORD_INPUT_SUCC + 1;

    // for security password
    public static final int TYPE_SETTING = 500;
    public static final int TYPE_LOGIN = TYPE_SETTING + 1;
    /**
     * Set directly rather than chained, so it is 503 while TYPE_LOGIN is 501.
     */
    public static final int TYPE_RESUME = 503;

    // for switch type
    public static final int SWITCH_TO_GESTURE = 600;
    public static final int SWITCH_TO_SHORTPWD = SWITCH_TO_GESTURE + 1;
    /**
     * Also set directly, one above SWITCH_TO_SHORTPWD (601).
     */
    public static final int SILENT_SHARE_LOGIN = 602;
    
    /**
     * Set true by the silent-share listener that LoginImpl registers.
     */
    private static boolean sSilentShareLogin = false;
    
    public static boolean getSilentShareLogin() {
        return LoginConstants.sSilentShareLogin;
    }

    public static void setSlientShareLogin(boolean sSlientShareLogin) {
        LoginConstants.sSilentShareLogin = sSlientShareLogin;
    }
}
