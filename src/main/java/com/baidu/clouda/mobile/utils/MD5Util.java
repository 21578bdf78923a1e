/*
 * Computes MD5 digests and renders byte arrays as two-digit hex text, in upper or lower case, with
 * an optional separator.
 */
package com.baidu.clouda.mobile.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5相关的工具类。
 *
 */
public class MD5Util {
    /**
     * The class has only static helpers, and the private constructor keeps it from being
     * instantiated.
     */
    private MD5Util() {
    }

    /**
     * Description: 该方法对输入的byte数组执行md5压缩，得到压缩后的byte数组；<br>
     * 该方法将压缩后的byte数组转换为十六进制的字符串，并返回。
     *
     * @param data 待处理的byte数组
     * @param upper 是否大写
     * @return 十六进制的字符串的md5压缩结果
     */
    public static String toMd5(byte[] data, boolean upper) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
            return toHexString(digest.digest(), "", upper);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so its absence is rethrown unchecked
            // rather than returned.
            throw new RuntimeException(e);
        }
    }

    /**
     * Description: 该方法将给定的byte数组转换为十六进制的字符串后，再用给定的连接符将其连接后返回。
     *
     * @param data 待转换的byte数组
     * @param sp 添加到字符串中间的连接符
     * @param upper 是否大写
     * @return 拼接后的字符串
     */
    public static String toHexString(byte[] data, String sp, boolean upper) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" and not "ffffffff";
            // 0x0A becomes "a" and is padded to "0a" below.
            String string = Integer.toHexString(b & 0xFF);
            if (upper) {
                // 转换成大写
                string = string.toUpperCase();
            } else {
                // 转换成小写
                string = string.toLowerCase();
            }
            // 前面不够位数时补零
            if (string.length() == 1) {
                builder.append("0");
            }
            // 转换后连接
            builder.append(string).append(sp);
        }
        // The separator follows every byte, including the last: bytes 0x0A and 0xFF with ":" give
        // "0a:ff:".
        return builder.toString();
    }
}
