/*
 * Stand-in for the sign-in SDK's user-info response: the fields the app reads.
 * SapiAccountService.getUserInfo fills them with empty strings (no portrait, email or mobile
 * is kept by the stand-in).
 */
package com.baidu.sapi2.shell.response;

public class GetUserInfoResponse extends SapiResponse {

    public String secureEmail;
    public String secureMobile;
    public String portrait;
}
