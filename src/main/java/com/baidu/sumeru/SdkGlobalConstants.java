/*
 * Holds SDK-wide constants: version strings, a user-agent value built from VERSION_NAME, the debug
 * and log-level switches, and the asset path of the nuwa.js script.
 */
package com.baidu.sumeru;

import android.util.Log;

/**
 * SDK 全局常量<br>
 */
public class SdkGlobalConstants {

    public static final String VERSION_CODE = "1.0.0.0";
    public static final String VERSION_NAME = "2.0.0.0003";
    /**
     * Concatenated at class initialization, so it reads "BaiduRuntimeLightSDK/2.0.0.0003".
     */
    public static final String LART_UA     = "BaiduRuntimeLightSDK/" + VERSION_NAME; 

    public static final boolean ENABLE_DEBUG = true;
    public static final int LOG_LEVEL = Log.VERBOSE;
    
    public static String NUWAJS_FILE_NAME = "nuwa.js";
    /**
     * Computed once when the class loads; NUWAJS_FILE_NAME is not final, but reassigning it later
     * does not change this path.
     */
    public static String NUWAJS_ASSET = "js/" + NUWAJS_FILE_NAME;
}
