/*
 * Stand-in for the feedback SDK's LogcatCollector: the last 200 lines of "logcat -d", or "" when
 * logcat can't be run (as on a JVM host). Only called when UfoConfig.logcatEnabled is set.
 */
package com.baidu.ufosdk.info;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LogcatCollector {

    public static String collect() {
        StringBuilder sb = new StringBuilder();
        try {
            Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "200"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            p.destroy();
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }
}
