/*
 * Finds resource ids by name and type in the calling app's own package through
 * Resources.getIdentifier, so resources can be named as strings at run time. Every public id
 * getter returns 0 for a null context or empty name before doing any lookup. getIdentifier also
 * returns 0 when no resource of that name and type exists. getDefaultHead keeps the one Drawable
 * it loads in a static field.
 */
package com.baidu.android.imbclient.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * resource工具类
 *
 */
public class ResourceUtils {
	/**
	 * Filled by the first getDefaultHead call and reused afterwards, whichever Activity later
	 * calls.
	 */
	private static Drawable defaultHead=null;
	
	private static int getResourceId(Context context, String name, String resource) {
        return context.getResources().getIdentifier(name, resource, context.getPackageName());
    }

    public static int getResId(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        
        return getResourceId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        
        return getResourceId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        
        return getResourceId(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        
        return getResourceId(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        
        return getResourceId(context, name, "drawable");
    }
    
    public static int getAnimId(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        
        return getResourceId(context, name, "anim");
    }
    
    public static int getDimenId(Context context, String name) {
		if (context == null || TextUtils.isEmpty(name)) {
			return 0;
		}

		return getResourceId(context, name, "dimen");
	}
    
    
    //通过本地的drawable返回默认的头像
    public static Drawable getDefaultHead(Activity act){
        // The drawable is looked up only once; if the name were missing, resId would be 0 and
        // getDrawable would throw Resources.NotFoundException.
        if(defaultHead == null){
            int resId = ResourceUtils.getDrawableId(act, "bd_im_portrait_online");
            defaultHead = act.getResources().getDrawable(resId);
        }
        return defaultHead;
    }
}
