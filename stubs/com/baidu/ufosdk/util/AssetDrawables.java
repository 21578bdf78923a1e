/*
 * Stand-in for the feedback SDK's AssetDrawables. The SDK's images are hidden; this stand-in has
 * no decoder and no copy of them: every name gives a plain solid grey drawable.
 */
package com.baidu.ufosdk.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class AssetDrawables {

    public static Drawable getDrawable(Context context, String name) {
        return new ColorDrawable(ImageResources.PLACEHOLDER_COLOR);
    }
}
