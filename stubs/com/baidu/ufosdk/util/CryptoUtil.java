/*
 * Stand-in for the feedback SDK's CryptoUtil. The SDK's request encryption is hidden; this
 * stand-in has no cipher and no key: encrypt and decrypt return the text unchanged, so
 * sdk_encrypt carries the plain JSON and the stand-in server answers plain JSON.
 */
package com.baidu.ufosdk.util;

public class CryptoUtil {

    public static String encrypt(String text) {
        return text;
    }

    public static String decrypt(String text) {
        return text;
    }
}
