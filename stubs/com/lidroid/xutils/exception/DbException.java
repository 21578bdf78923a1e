/*
 * Stand-in replacing xUtils 2's DbException: what DbUtils throws when a database operation fails.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    /**
     * xUtils 2 also has empty, message-only and cause-only constructors; this stub has only this
     * one.
     */
    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
