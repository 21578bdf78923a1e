/*
 * Stand-in for the feedback SDK's UfoConfig: the settings FeedbackViewPagerActivity reads.
 * Colours and sizes are plain neutral defaults chosen for the stand-in. tabLeftTextColor is the
 * selected tab's colour and tabRightTextColor the other one's (ui.FeedbackPageChangeListener
 * swaps them when the page changes).
 */
package com.baidu.ufosdk;

public class UfoConfig {

    public static String uid = "";
    public static String extra = "";
    public static String referer = "";
    public static String baiduCuid = "";
    public static String ipLocation = "";
    public static int feedbackChannel = 0;
    public static boolean logcatEnabled = false;

    public static String backText = "";

    public static int rootBackgroundColor = 0xFFF2F2F2;
    public static int backTextColor = 0xFF333333;
    public static int titleTextColor = 0xFF333333;
    public static int titleButtonTextColor = 0xFF333333;
    public static int tabLeftTextColor = 0xFF3B84E0;
    public static int tabRightTextColor = 0xFF666666;
    public static int tabBackgroundColor = 0xFFFFFFFF;
    public static int submitTextColor = 0xFFFFFFFF;

    public static float backTextSize = 16f;
    public static float titleTextSize = 18f;
    public static float tabTextSize = 15f;
    public static float noNetworkTextSize = 14f;
    public static float reloadTextSize = 14f;
    public static float counterTextSize = 12f;
    public static float inputTextSize = 15f;
    public static float submitTextSize = 16f;
}
