/*
 * Reports whether a string holds any character from the emoji ranges below; null never matches.
 */
package com.baidu.clouda.mobile.utils;

import java.util.regex.Pattern;

/**
 * 表情字符过滤
 */
public class EmojiUtils {
    /** 代理对（大部分表情）、杂项符号与装饰符号、变体选择符 */
    private static final Pattern EMOJI = Pattern.compile(
            "[\\x{10000}-\\x{10FFFF}]|[\\u2600-\\u27bf]|[\\ufe0e\\ufe0f]");

    /**
     * 是否含有表情字符
     */
    public static boolean isMatchFilter(String text) {
        // find() succeeds on any single match anywhere, e.g. "ok☀" gives true.
        return text != null && EMOJI.matcher(text).find();
    }
}
