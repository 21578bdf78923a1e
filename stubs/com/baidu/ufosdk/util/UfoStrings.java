/*
 * Stand-in for the feedback SDK's UfoStrings. The SDK keeps its screen texts hidden; this
 * stand-in has no decoder and no copy of them: every text is its own field name (a neutral
 * placeholder), and load() only sets them to those names again. The two numbers are plain
 * values chosen for the stand-in.
 */
package com.baidu.ufosdk.util;

import android.content.Context;

public class UfoStrings {

    public static String title = "title";
    public static String titleButtonText = "titleButtonText";
    public static String tabLeftText = "tabLeftText";
    public static String tabRightText = "tabRightText";
    public static String inputHint = "inputHint";
    public static String submitText = "submitText";
    public static String sendingText = "sendingText";
    public static String loadingText = "loadingText";
    public static String noNetworkText = "noNetworkText";
    public static String reloadText = "reloadText";
    public static String networkError = "networkError";
    public static String contentTooShort = "contentTooShort";
    public static String contentTooLong = "contentTooLong";
    public static String imageTooLarge = "imageTooLarge";
    public static String imageReadFailed = "imageReadFailed";

    public static int maxContentLength = 500;
    public static float titleButtonTextSize = 14f;

    public static void load(Context context) {
        title = "title";
        titleButtonText = "titleButtonText";
        tabLeftText = "tabLeftText";
        tabRightText = "tabRightText";
        inputHint = "inputHint";
        submitText = "submitText";
        sendingText = "sendingText";
        loadingText = "loadingText";
        noNetworkText = "noNetworkText";
        reloadText = "reloadText";
        networkError = "networkError";
        contentTooShort = "contentTooShort";
        contentTooLong = "contentTooLong";
        imageTooLarge = "imageTooLarge";
        imageReadFailed = "imageReadFailed";
    }
}
