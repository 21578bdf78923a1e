/*
 * Holds an error code together with an error type; the one-argument constructor uses
 * ERROR_TYPE_DEFAULT (1), and ERROR_TYPE_HTTP_STATUS (200) is the other type defined here.
 */
package com.baidu.speech.speakerrecognition.publicutility;

public class SpeechError {
    /**
     * 默认错误类型
     */
    public static final int ERROR_TYPE_DEFAULT = 1;
    /**
     * HTTP错误的跟踪代码
     */
    public static final int ERROR_TYPE_HTTP_STATUS = 200;

    /**
     * 错误代码
     */
    public int errorCode;
    /*
     * 错误跟踪代码
     */
    public int errorType;

    public SpeechError(int errorCode) {
        super();
        this.errorCode = errorCode;
        this.errorType = ERROR_TYPE_DEFAULT;
    }

    public SpeechError(int errorCode, int errorType) {
        super();
        this.errorCode = errorCode;
        this.errorType = errorType;
    }
}
