/*
 * Stand-in for the feedback SDK's ImageCache: the two statics FeedbackViewPagerActivity clears
 * in onDestroy. Nothing in the stand-in fills them.
 */
package com.baidu.ufosdk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

    public static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(32);
    public static Object holder;
}
