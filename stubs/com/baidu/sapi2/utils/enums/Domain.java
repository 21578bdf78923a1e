/*
 * Stand-in for the sign-in SDK's runtime environment enum (only the value the app uses).
 */
package com.baidu.sapi2.utils.enums;

public enum Domain {
    DOMAIN_ONLINE
}
