/*
 * Locates plugin APK files under the app's private "plugins" directory and loads their classes
 * through one DexClassLoader kept in a static field. The loader is built from the first non-empty
 * path passed to getPluginClassLoader and reused on every later call, whatever path that call
 * passes.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * 使用反射加载外部的Jar或者Apk
 * */
public class PluginReflect {
    private static ClassLoader sPluginClassLoader = null;

    /** 获取插件包路径，包名 **/
    public static String getApkPath(Context ctx, String packageName, String subDirName) {
        String result = null;
        File file = getApkPathForFile(ctx, packageName, subDirName);
        if (file != null) {
            result = file.getAbsolutePath();
        }
        return result;
    }

    /**
     * 获取插件包路径，包名
     *
     * @param ctx 上下文
     * @param packageName 包名
     * @param subDirName 包目录名称
     * @return 插件包路径，包名
     * */
    private static File getApkPathForFile(Context ctx, String packageName, String subDirName) {
        File apkPath = null;
        if (ctx != null && !TextUtils.isEmpty(packageName)) {
            // The layout is plugins/packageName[/subDirName]/packageName.apk, so package "p" with
            // sub-directory "s" gives .../p/s/p.apk; missing directories are created, but the APK
            // itself need not exist.
            String filesDir = ctx.getDir("plugins", Context.MODE_PRIVATE).getAbsolutePath();
            String dir = filesDir + File.separator + packageName;
            if (!TextUtils.isEmpty(subDirName)) {
                dir = dir + File.separator + subDirName;
            }
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            apkPath = new File(file, packageName + ".apk");
        }
        return apkPath;
    }

    /** 获取插件的ClassLoader，用作加载Class等 **/
    public static synchronized ClassLoader getPluginClassLoader(Context ctx, String filePath) {
        // Synchronized so that concurrent first calls build only one loader; with an empty path
        // and no loader yet, null is returned.
        if (sPluginClassLoader == null) {
            if (!TextUtils.isEmpty(filePath)) {
                File f = new File(filePath);
                // Optimized dex output goes to the APK's own directory, and this class's loader is
                // the parent, so it is asked first.
                sPluginClassLoader = new DexClassLoader(f.getAbsolutePath(), f.getParent(), null,
                        PluginReflect.class.getClassLoader());
            }
        }
        return sPluginClassLoader;
    }

    /** 获取Class **/
    public static Class<?> getClass(Context ctx, String filePath, String className) {
        Class<?> cls = null;
        try {
            // The class is initialized on load; any failure, including linkage errors, is printed
            // and yields null.
            cls = Class.forName(className, true, getPluginClassLoader(ctx, filePath));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cls;
    }

}
