/*
 * Stand-in for the native BaiduAppSSOJni request-signing helper. No native code: crm_hash is the
 * lower-case hex SHA-1 of the current session's BDUSS (from the sapi2 stand-in's
 * SapiAccountManager), and bduss is that BDUSS. With no session both are "", which the protocol
 * then leaves out of the request. returnHash gives the same hash; the id is not mixed in.
 */
package com.baidu.sumeru.sso;

import android.content.Context;

import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import java.security.MessageDigest;

public class BaiduAppSSOJni {

    public static void appendHashParam(Context context, DataParam param) {
        if (param == null) {
            return;
        }
        String bduss = currentBduss();
        new DataParam.Builder(param)
                .setString("crm_hash", sha1Hex(bduss))
                .setString("bduss", bduss);
    }

    public static String returnHash(Context context, String appId) {
        return sha1Hex(currentBduss());
    }

    private static String currentBduss() {
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        return session != null && session.bduss != null ? session.bduss : "";
    }

    private static String sha1Hex(String s) {
        if (s.length() == 0) {
            return "";
        }
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
