/*
 * Sets up the shared Universal Image Loader once and lazily builds two display-option sets that
 * later calls reuse: rounded user portraits and plain chat pictures. Both cache in memory and on
 * disc and decode as RGB_565. initImageLoader should run before the loader from getImageLoader is
 * asked to load anything.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载（Universal Image Loader）
 */
public class ImageHelper {
    /**
     * 4 * 1024 * 1024 = 4194304 bytes of memory cache.
     */
    private static final int MEMORY_CACHE_SIZE = 4 * 1024 * 1024;
    /**
     * Corner radius given to RoundedBitmapDisplayer.
     */
    private static final int USER_PORTRAIT_RADIUS = 200;

    private static DisplayImageOptions sUserOptions;
    private static DisplayImageOptions sChatPicOptions;

    /**
     * 初始化图片加载器；已初始化时不重复初始化，被销毁后可再次初始化
     */
    public static synchronized void initImageLoader(Context context) {
        // The isInited check turns repeat calls into no-ops. The application context is used so
        // the loader keeps no activity alive.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context.getApplicationContext())
                    .memoryCacheSize(MEMORY_CACHE_SIZE)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisc(true).build())
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * 用户头像：圆形
     */
    public static DisplayImageOptions getImageOptions4User() {
        // Created on first use and then shared; the check is not synchronized, so two first calls
        // at once may each build an equal set, and the last one stored is kept.
        if (sUserOptions == null) {
            sUserOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(USER_PORTRAIT_RADIUS)).build();
        }
        return sUserOptions;
    }

    /**
     * 聊天图片
     */
    public static DisplayImageOptions getImageOptions4ChatPic() {
        if (sChatPicOptions == null) {
            sChatPicOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return sChatPicOptions;
    }
}
