/*
 * Stand-in for the sign-in SDK's base response type (the app only casts it).
 */
package com.baidu.sapi2.shell.response;

public class SapiResponse {
}
