/*
 * Stand-in for the feedback SDK's ImageUtil: rotate(jpeg/png bytes, degrees) gives the image
 * turned by that angle as JPEG bytes; 0 degrees returns the bytes unchanged; null if they are
 * not an image.
 */
package com.baidu.ufosdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    public static byte[] rotate(byte[] data, int degrees) {
        if (data == null) {
            return null;
        }
        if (degrees % 360 == 0) {
            return data;
        }
        Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (src == null) {
            return null;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
