/*
 * Looks up resources by name in the given Context's own package and returns 0 or null when a name
 * is not found. It can also build a Resources object over an extra asset path and swap it into an
 * Activity's base context, and it picks a system theme from an SDK level. Every name lookup goes
 * through getResourceIdByName, which passes the ResType constant's name to Resources.getIdentifier
 * as the resource type.
 */
package com.baidu.clouda.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ResHelper {

    /**
     * Returned by getDefaultTheme; selectDefaultTheme2 passes it for both the Holo and the
     * DeviceDefault slot, so on SDK 11 and later that method always yields this theme.
     */
    private static final int APP_DEFAULT_THEME = android.R.style.Theme_DeviceDefault_Light;

    /**
     * 通过包名区分plug-in与host环境下的资源
     *
     * @param context
     * @return
     */
    public static String getPackageName(Context context) {
        // A null context gives a null package name, which makes getResourceIdByName return 0
        // without touching resources.
        return (context != null) ? context.getPackageName() : null;
    }

    /**
     * 返回drawable
     *
     * @param context
     * @param resName
     * @return
     */
    public static Drawable getDrawableByName(Context context, String resName) {
        int resId = getResourceIdByName(context, resName, ResType.drawable, getPackageName(context));
        // getIdentifier returns 0 for an unknown name, so the resId > 0 check turns a missing
        // drawable into null instead of a Resources.NotFoundException.
        return (resId > 0) ? getRemoteResources(context).getDrawable(resId) : null;
    }

    /**
     * Get string from resources
     *
     * @param context
     * @param resName
     * @return
     */
    public static String getStringByName(Context context, String resName) {
        int resId = getResourceIdByName(context, resName, ResType.string, getPackageName(context));
        return (resId > 0) ? getRemoteResources(context).getString(resId) : null;
    }

    /**
     * 获取资源id
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getIdByName(Context context, String resName) {
        return getResourceIdByName(context, resName, ResType.id, getPackageName(context));
    }

    /**
     * 获取布局layoutId
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getLayoutIdByName(Context context, String resName) {
        return getResourceIdByName(context, resName, ResType.layout, getPackageName(context));
    }

    /**
     * 获取menu
     *
     * @param context
     * @param resName
     * @return
     */
    public static int getMenuIdByName(Context context, String resName) {
        return getResourceIdByName(context, resName, ResType.menu, getPackageName(context));
    }

    public static int getAnimIdByName(Context context, String resName) {
        return getResourceIdByName(context, resName, ResType.anim, getPackageName(context));
    }

    public static int getStyleIdByName(Context context, String resName) {
        return getResourceIdByName(context, resName, ResType.style, getPackageName(context));
    }

    public static int getDrawableIdByName(Context context, String resName) {
        return getResourceIdByName(context, resName, ResType.drawable, getPackageName(context));
    }

    public static int getRawIdByName(Context context, String resName) {
        return getResourceIdByName(context, resName, ResType.raw, getPackageName(context));
    }

    /**
     * 根据Id的类型与name获取Id
     *
     * @param context     上下文
     * @param resName     资源名字
     * @param packageName 包名
     */
    public static int getResourceIdByName(Context context, String resName, ResType className, String packageName) {
        if (context == null || TextUtils.isEmpty(resName) || TextUtils.isEmpty(packageName)) {
            return 0;
        }
        Resources resources = getRemoteResources(context);
        // The enum constant's literal name is the type string, e.g. ("icon", ResType.drawable,
        // "com.example") resolves the identifier com.example:drawable/icon, or 0 if it is absent.
        return resources.getIdentifier(resName, className.name(), packageName);
    }

    /**
     * 获取资源全局类
     *
     * @param context
     * @return
     */
    public static Resources getRemoteResources(Context context) {
        return context != null ? context.getResources() : null;
    }

    private static Method sMtdAddAssetPath = null;

    /**
     * Wraps a fresh AssetManager that has filePath added and reuses the original display metrics
     * and configuration, so density and locale match the caller's resources. If construction
     * throws, the original res is returned unchanged; a failure inside addAssetPath is only logged
     * there and does not stop the new Resources being built.
     */
    public static Resources getRes(Resources res, String filePath) {
        if (res == null || filePath == null) {
            return res;
        }
        try {
            AssetManager newAssetManager = AssetManager.class.newInstance();
            addAssetPath(newAssetManager, filePath);
            Resources superResources = res;
            res = new Resources(newAssetManager, superResources.getDisplayMetrics(), superResources.getConfiguration());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return res;
    }

    private static void addAssetPath(AssetManager newAssetManager, String filePath) {
        try {
            // The reflected Method is looked up once and cached in the static field. setAccessible
            // is needed because addAssetPath is not public API.
            if (sMtdAddAssetPath == null) {
                sMtdAddAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                sMtdAddAssetPath.setAccessible(true);
            }
            sMtdAddAssetPath.invoke(newAssetManager, filePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the Resources that the activity's base context holds. It returns true only after a
     * write succeeds, and false for null arguments, when no readable mBase field is found, or when
     * no writable mResources field exists on the base context's classes.
     */
    public static boolean setResources(Activity activity, Resources resources) {
        if (activity == null || resources == null) {
            return false;
        }
        Context base = null;
        // getDeclaredField sees only fields declared by that exact class, so the loop climbs
        // superclasses until one declares mBase.
        for (Class<?> clazz = activity.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            Field mBaseField;
            try {
                mBaseField = clazz.getDeclaredField("mBase");
                // getDeclaredField throws NoSuchFieldException rather than returning null, so the
                // catch below is the path that skips classes without the field.
                if (mBaseField == null) {
                    continue;
                }
            } catch (Throwable e) {
                // nothing to do here, class has no mBase field.
                continue;
            }
            try {
                mBaseField.setAccessible(true);
                base = (Context) mBaseField.get(activity);
                break;
            } catch (Throwable e) {
                // field could not be read, try the superclass.
                continue;
            }
        }
        if (base != null) {
            for (Class<?> clazz = base.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
                Field mResourcesField;
                try {
                    mResourcesField = clazz.getDeclaredField("mResources");
                    if (mResourcesField == null) {
                        continue;
                    }
                } catch (Throwable e) {
                    // nothing to do here, class has no mResources field.
                    continue;
                }
                try {
                    mResourcesField.setAccessible(true);
                    mResourcesField.set(base, resources);
                    return true;
                } catch (Throwable e) {
                    // field could not be written, try the superclass.
                    continue;
                }
            }
        }
        return false;
    }

    /**
     * 获取要使用的默认主题
     *
     * @return
     */
    public static int selectDefaultTheme(Context context) {
        // Used when the package lookup fails; 9 is below HONEYCOMB (11), so the fallback selects
        // the old android.R.style.Theme.
        int targetSdkVersion = 9;
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            targetSdkVersion = info.targetSdkVersion;
        } catch (Throwable ignored) { }
        // Passing style 0 means no explicit style, so the choice depends only on the SDK level.
        return selectSystemTheme(0, targetSdkVersion, android.R.style.Theme,
                android.R.style.Theme_Holo, android.R.style.Theme_DeviceDefault);
    }

    /**
     * 获取默认主题
     *
     * @return
     */
    public static int getDefaultTheme() {
        return APP_DEFAULT_THEME;
    }

    /**
     * 选择默认主题
     *
     * @param context 上下文
     * @return
     */
    public static int selectDefaultTheme2(Context context) {
        // Uses the device's SDK_INT rather than the app's target SDK: below 11 it gives
        // android.R.style.Theme, otherwise APP_DEFAULT_THEME.
        return selectSystemTheme(0, Build.VERSION.SDK_INT, android.R.style.Theme, ResHelper.getDefaultTheme(),
                ResHelper.getDefaultTheme());
    }

    /**
     * A nonzero style wins outright. Otherwise the level picks the theme, e.g. 10 gives oldStyle,
     * 12 gives holoStyle (11 to 13), and 14 or above gives deviceDefaultStyle.
     */
    private static int selectSystemTheme(int style, int targetSdkVersion, int oldStyle, int holoStyle, int deviceDefaultStyle) {
        if (style != 0) {
            return style;
        }
        if (targetSdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            return oldStyle;
        }
        if (targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return holoStyle;
        }
        return deviceDefaultStyle;
    }

    /**
     * Constant names are sent verbatim as Android resource type names, so they must stay lowercase
     * and match those types exactly.
     */
    public static enum ResType {
        id, drawable, string, layout, raw, menu, anim, style
    }
}
