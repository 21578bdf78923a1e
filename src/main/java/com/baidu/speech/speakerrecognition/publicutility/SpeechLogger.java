/*
 * Writes Android log messages under a tag extended with the calling file and line, filtered by a
 * process-wide level. Each logX method prints when logLevel is at or below its own level, or when
 * Android reports the tag loggable at DEBUG, which overrides the level, even SPEECH_LOG_LEVEL_OFF.
 * After setLogLevel(SPEECH_LOG_LEVEL_WARN), for example, only logW and logE print unless that
 * property is set.
 */
package com.baidu.speech.speakerrecognition.publicutility;

import android.util.Log;

public class SpeechLogger {
    public static final String LOG_TAG = "SpeakerRecognizer";

    public static final int SPEECH_LOG_LEVEL_VERBOSE = 0;
    public static final int SPEECH_LOG_LEVEL_DEBUG = 1;
    public static final int SPEECH_LOG_LEVEL_INFO = 2;
    public static final int SPEECH_LOG_LEVEL_WARN = 3;
    public static final int SPEECH_LOG_LEVEL_ERROR = 4;
    public static final int SPEECH_LOG_LEVEL_OFF = 5;

    /**
     * The default is DEBUG, so logV stays silent until the level is lowered to VERBOSE.
     */
    private static int logLevel = SPEECH_LOG_LEVEL_DEBUG;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void logV(String msg) {
        if (logLevel <= SPEECH_LOG_LEVEL_VERBOSE || Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.v(LOG_TAG + "|" + getLineInfo(), msg);
        }
    }

    public static void logD(String msg) {
        if (logLevel <= SPEECH_LOG_LEVEL_DEBUG || Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG + "|" + getLineInfo(), msg);
        }
    }

    public static void logI(String msg) {
        if (logLevel <= SPEECH_LOG_LEVEL_INFO || Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.i(LOG_TAG + "|" + getLineInfo(), msg);
        }
    }

    public static void logW(String msg) {
        if (logLevel <= SPEECH_LOG_LEVEL_WARN || Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.w(LOG_TAG + "|" + getLineInfo(), msg);
        }
    }

    public static void logE(String msg) {
        if (logLevel <= SPEECH_LOG_LEVEL_ERROR || Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.e(LOG_TAG + "|" + getLineInfo(), msg);
        }
    }

    // 在调用栈中按方法名找到自身, 向上两层即为日志调用处
    private static String getLineInfo() {
        // Frame i is getLineInfo, i+1 the logX method and i+2 its caller, so the location is right
        // only when a logX method calls this directly.
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();

        int idx = -1;
        for (int i = 0; i < elems.length; i++) {
            if (elems[i].getMethodName().compareTo("getLineInfo") == 0) {
                idx = i + 2;
                break;
            }
        }

        String filename = elems[idx].getFileName();
        int linenum = elems[idx].getLineNumber();

        // Produces a tag such as "SpeakerRecognizer|NoiseDetector.java:87".
        return filename + ":" + linenum;
    }
}
