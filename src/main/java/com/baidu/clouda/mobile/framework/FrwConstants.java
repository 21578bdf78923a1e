/*
 * Holds shared constants: the alpha value for full opacity, two build-time switches, and operator
 * and comparison strings for assembling text. It also holds the UTF-8 charset name, the tag names
 * of the debug switches and the value the server returns for success.
 */
package com.baidu.clouda.mobile.framework;

public class FrwConstants {
    /**
     * 255 is the largest 8-bit alpha, meaning fully opaque.
     */
    public static final int NO_ALPHA = 255;

    /**
     * Being static final, any code branching on these flags is fixed when the app is built.
     */
    public static final boolean QA_WITHOUT_APP_ID = false;//使用不包含APP ID的QA地址
    public static final boolean RD_OFFLINE = false;       //使用离线包

    public final static String OP_QUESTION = "?";
    public final static String OP_AND = "&";
    public final static String OP_COMMA = ",";
    public final static String OP_AT = "@";
    public final static String OP_SLASH = "/";
    public final static String OP_PER = "%";
    public final static String OP_DOT = ".";
    public final static String OP_COLON = ":"; //冒号
    public final static String OP_EQUAL = "="; //等于
    public final static String OP_MINUS = "-"; //减
    public static final String OP_FILE = "file://"; //文件类型

    public final static String OP_LESS_THAN = "<";
    public final static String OP_LESS_EQUAL = "<=";
    public final static String OP_GREATER_THAN = ">";
    public final static String OP_GREATER_EQUAL = ">=";

    public final static String CHARSET_UTF8 = "utf-8";

    public final static String DEBUG_UI_TAG="debug_ui";              //调试UI开关标签名称
    public final static String DEBUG_API_TAG="debug_api";            //调试API开关标签名称

    //服务端返回值
    public static final String RESULE_SUCCESS = "1";          //成功
}
