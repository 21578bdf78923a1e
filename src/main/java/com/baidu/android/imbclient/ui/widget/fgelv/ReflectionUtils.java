/*
 * Reads, writes and invokes class members by reflection, private ones included, by looking up the
 * member declared on the given class and making it accessible first. Any failure is logged as a
 * warning instead of being thrown, so callers get null back or nothing happens.
 */
package com.baidu.android.imbclient.ui.widget.fgelv;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {

    private static final String LOG_TAG = ReflectionUtils.class.getName();
    
    /**
     * Only members declared on clazz itself are found, not inherited ones; target may be null for
     * a static field.
     */
    public static Object getFieldValue(Class<?> clazz, String fieldName, Object target) {
        Object fieldVal = null;
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            fieldVal = field.get(target);
        } catch (Exception e) {
            Log.w(LOG_TAG, Log.getStackTraceString(e));
        } 
        return fieldVal;
    }

    public static void setFieldValue(Class<?> clazz, String fieldName, Object target, Object val) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(target, val);
        } catch (Exception e) {
            Log.w(LOG_TAG, Log.getStackTraceString(e));
        } 
    }
    
    /**
     * A null result can mean a failed lookup or call, a void method, or a real null return value.
     */
    public static Object invokeMethod(Class<?> clazz, String methodName, Class<?>[] params,  
            Object target, Object... values) {
        Object result = null;
        try {
            Method method = clazz.getDeclaredMethod(methodName, params);
            method.setAccessible(true);
            result = method.invoke(target, values);
        } catch (Exception e) {
            Log.w(LOG_TAG, Log.getStackTraceString(e));
        }
        return result;
    }
}
