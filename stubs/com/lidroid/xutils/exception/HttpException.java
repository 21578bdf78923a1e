/*
 * Stand-in replacing xUtils 2's HttpException: a failed request. The code is the HTTP status of
 * an answer of 300 or more, 408 when reading the answer timed out, and 0 when no answer came
 * (the connection failed).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    /**
     * xUtils 2 also has constructors without a code or with a cause; this stub has only this one.
     */
    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
