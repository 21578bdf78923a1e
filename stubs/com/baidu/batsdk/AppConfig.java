// Stand-in for the crash/feedback SDK's configuration com.baidu.batsdk.AppConfig
// (outside code, not in the repository): the values the BatSDK setters write, and the
// server addresses the senders post to (the stand-in host batsdk.example).
package com.baidu.batsdk;

public final class AppConfig {

    private static final String SERVER = "http://batsdk.example";

    public static String appKey = null;

    /** When set, reported instead of the package's versionName. */
    public static String appVersionName = null;

    public static String channel = null;

    public static String developerName = null;

    public static boolean collectScreenshot = false;

    public static boolean debugMode = false;

    /** Logger prints only when this (or debugMode) is on. */
    public static boolean enableLog = false;

    /** false keeps crash records on the device instead of uploading them. */
    public static boolean isOnline = true;

    /** At most this many crash records are kept between two uploads. */
    public static int oneDayCanUpLoadCrash = 10;

    public static boolean sendPrivacyInformation = false;

    private AppConfig() {
    }

    public static String getFeedbackUrl() {
        return SERVER + "/feedback";
    }

    public static String getAppCountUrl() {
        return SERVER + "/appcount";
    }

    public static String getRecordUrl() {
        return SERVER + "/record";
    }

    public static String getSwitchUrl() {
        return SERVER + "/switch";
    }
}
