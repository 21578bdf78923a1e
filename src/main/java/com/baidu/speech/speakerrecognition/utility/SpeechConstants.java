/*
 * Holds shared constants: the speech server address, result and error codes for network, verify
 * and sign-up requests, recording and upload status codes, the charset name, a version label, and
 * the lengths and count used for sign-up and verify strings.
 */
package com.baidu.speech.speakerrecognition.utility;

public class SpeechConstants
{

  /**
   * This field is not final, so it can be reassigned at runtime.
   */
  public static String SERVER_URL = "http://speaker-service.example/echo.fcgi";

  public static final int ERROR_NETWORK_CONNECT_ERROR = 2101;
  public static final int ERROR_RESPONSE_PARSE_ERROR = 2102;
  public static final int ERROR_HTTP_STATUS_ERROR = 2103;
  public static final int ERROR_SERVER_ERROR = 2104;

  public static final int NETWORK_REQUEST_SUCCESS = 2100;

  public static final int ERROR_VERIFY_SERVER_ERROR = 2204;
  public static final int NETWORK_VERIFY_REQUEST_SUCCESS = 2200;

  /**
   * The sign-up codes use the same values as the general request codes, 2104 and 2100.
   */
  public static final int ERROR_SIGN_UP_SERVER_ERROR = 2104;
  public static final int NETWORK_SIGN_UP_REQUEST_SUCCESS = 2100;

  public static final int STATUS_RECORD_FINISH = 101;

  public static final int STATUS_UPLOAD_REQUEST_START = 102;

  public static final String UTF8 = "utf-8";
  public static final String VERSION_NAME = "A1.0.0-10910+";

  public static final int SIGN_UP_STRING_LENGTH = 8;
  public static final int SIGN_UP_STRING_COUNT = 3;

  public static final int VERIFY_STRING_LENGTH = 6;

  public static final int SIGN_UP_VERIFY_CODE_OFFSET = 100;

}
