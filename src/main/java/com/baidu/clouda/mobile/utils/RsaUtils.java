/*
 * Base64 helpers built on Android's Base64 with the DEFAULT flag, plus a decoder that
 * Base64-decodes a string, decrypts it with the embedded public key through RSAUtil and returns
 * the result as UTF-8 text, or null on failure.
 */
package com.baidu.clouda.mobile.utils;

import android.util.Base64;

import com.baidu.android.common.security.RSAUtil;

import java.nio.charset.Charset;

public class RsaUtils {

    public static final String DEFAULT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCYSGQQnjaYumUSqXMYR9kdu/pq\r"
            + "NFlEqw8oR8Yspl09B1B21tc+W3iH1qebeXfFmdMn7HdH0PW12E9pryE5Fi0Lp/DD\r"
            + "nGNv93moiJDsp7yovtPpqGZkt11jG0t5Fk6ysZXUMstg279GxbU71NSrs2Bq657H\r"
            + "4rwVpuUSTJKKa0DuZwIDAQAB\r";

    public static String getBASE64(String s) {
        // The text is encoded as UTF-8 bytes. The DEFAULT flag inserts line breaks in long output
        // and adds a trailing newline.
        return (s == null) ? null : Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
    }

    public static String getBASE64(byte[] b) {
        return (b == null) ? null : Base64.encodeToString(b, Base64.DEFAULT);
    }

    public static byte[] getBytesFromBASE64Str(String s) {
        byte[] bytes = null;
        if (s != null) {
            try {
                // Base64.decode throws IllegalArgumentException on malformed input; that is
                // swallowed, so the caller gets null.
                bytes = Base64.decode(s, Base64.DEFAULT);
            } catch (Exception e) {
                //无操作
            }
        }
        return bytes;
    }

    public static String decryptCode(String code) {
        try {
            // A code that fails Base64 decoding reaches RSAUtil as null. Any exception raised here
            // is logged and ends with a null result.
            byte[] bytes = RSAUtil.decryptByPublicKey(RsaUtils.getBytesFromBASE64Str(code),
                    DEFAULT_PUBLIC_KEY);
            if (bytes != null) {
                return new String(bytes, "utf-8");
            }
        } catch (Exception e) {
            LogUtils.e1("e=" + e);
        }
        return null;
    }
}
