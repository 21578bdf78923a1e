/*
 * Stand-in for the sign-in SDK's SapiAccount: the signed-in account's session fields.
 * Filled by SapiAccountManager.signIn(...) (see there) and read back from its store.
 */
package com.baidu.sapi2;

public class SapiAccount {

    public String uid;
    public String username;
    public String displayname;
    public String bduss;
    public String ptoken;
    public String stoken;
    public String app;
    public String extra;
}
