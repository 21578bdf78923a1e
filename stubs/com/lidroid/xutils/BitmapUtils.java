/*
 * Stand-in replacing xUtils 2's BitmapUtils. The app only creates one (InstanceUtils) and loads
 * its images through Universal Image Loader, so there is nothing else here.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

    /**
     * The context is ignored and nothing is set up, unlike xUtils 2.
     */
    public BitmapUtils(Context context) {
    }
}
