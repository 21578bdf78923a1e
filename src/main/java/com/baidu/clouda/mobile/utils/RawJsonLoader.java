/*
 * Reads a raw resource or stream as UTF-8 text and parses it into an object of the requested class
 * through JsonUtils.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 读取配置加载文件的类，返回特定类型的对象
 *
 */
public class RawJsonLoader {

    public static <T> T load(Context context, int resourceId, Class<T> clazz) {
        return load(context, read(context.getResources().openRawResource(resourceId)), clazz);
    }

    public static <T> T load(Context cxt, String json, Class<T> clazz) {
        T t = null;
        try {
            // Any parse exception is printed, and null is returned instead.
            t = JsonUtils.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static String read(InputStream in) {
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line = "";
        StringBuffer result = new StringBuffer("");
        try {
            // readLine strips line endings and each line gets "\n" appended again, so "a\r\nb"
            // becomes "a\nb\n".
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Both readers are closed in finally, even if reading fails; an IOException
                // partway through returns the text read so far.
                inputReader.close();
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

}
