// Stand-in for the camera device (not rebuilt here): QRCodeActivity scans a picture it is handed.
package com.baidu.clouda.mobile.zxing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the camera: this app runs with no camera device, so the frame to scan is a
 * picture instead, given in the intent as the "image_path" extra (a file path) or as the intent
 * data (a file:// or content:// Uri, e.g. what the gallery picker returns).
 */
public class CameraFrameSource {

    public static final String EXTRA_IMAGE_PATH = "image_path";

    /**
     * Frames are scaled down so the longer side is at most this many pixels.
     */
    private static final int MAX_SIDE = 1024;

    private final Context context;

    public CameraFrameSource(Context context) {
        this.context = context;
    }

    /**
     * The frame named by the intent, or null when it names none or the picture cannot be read.
     */
    public Bitmap readFrame(Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
        if (!TextUtils.isEmpty(path)) {
            uri = Uri.fromFile(new File(path));
        }
        if (uri == null) {
            return null;
        }
        try {
            // The first pass reads only the size, the second decodes with a sample size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            int side = Math.max(options.outWidth, options.outHeight);
            if (side <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (side / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            return decode(uri, options);
        } catch (IOException e) {
            LogUtils.e1("readFrame %s: %s", uri, e);
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
