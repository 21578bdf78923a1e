/*
 * Stand-in for the feedback SDK's ImageResources. The SDK's images are hidden; this stand-in has
 * no decoder and no copy of them: every image, whatever its name, is a plain solid grey square,
 * and the state drawables are plain colours (transparent or grey, darker when pressed).
 */
package com.baidu.ufosdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.ByteArrayOutputStream;

public class ImageResources {

    static final int PLACEHOLDER_COLOR = 0xFFCCCCCC;
    private static final int PRESSED_COLOR = 0xFF999999;

    public ImageResources() {
    }

    public static Bitmap getBitmap(Context context, String name) {
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(PLACEHOLDER_COLOR);
        return bmp;
    }

    public static Drawable getStateDrawable(Context context, String normal, String pressed) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(PRESSED_COLOR));
        d.addState(new int[]{}, new ColorDrawable(normal != null ? PLACEHOLDER_COLOR : 0x00000000));
        return d;
    }

    /** The "add an image" tile, as PNG bytes. */
    public static byte[] getAddImage(Context context) {
        return tile();
    }

    /** The "add one more image" tile, as PNG bytes. */
    public static byte[] getAddMoreImage(Context context) {
        return tile();
    }

    private static byte[] tile() {
        Bitmap bmp = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(PLACEHOLDER_COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        bmp.recycle();
        return out.toByteArray();
    }
}
