/*
 * Prepares a picture for upload in one pass. It reads the size header, reads the EXIF rotation,
 * decodes with a coarse sample size, scales the rest of the way to MAX_SIDE, rotates, and writes a
 * JPEG at QUALITY next to the source. decode, computeSampleSizeLarger and resizeBitmapByScale are
 * the steps rotateImageIfNeeded chains together, and every failure along the way falls back to
 * returning the input path.
 */
package com.baidu.android.imbclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.baidu.clouda.mobile.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 发送/上传前处理图片：按 EXIF 方向转正，长边超过 MAX_SIDE 时缩小，写成 JPEG 放到原图旁的临时文件。
 */
public class CompressPic {
    /**
     * Longest side allowed in the output, in pixels; QUALITY is the JPEG quality handed to
     * Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * 返回处理后的文件路径；不需要处理（方向正、尺寸小、已是 JPEG）或无法解码时返回原路径。
     */
    public static String rotateImageIfNeeded(String path) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the header into bounds, giving width, height and MIME type
            // without allocating pixels.
            bounds.inJustDecodeBounds = true;
            decode(path, bounds);
            // A size that is not positive means the header could not be read, so the source path
            // is returned unchanged.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return path;
            }
            int degree = readDegree(path);
            int longSide = Math.max(bounds.outWidth, bounds.outHeight);
            boolean jpeg = "image/jpeg".equals(bounds.outMimeType);
            // Only an upright JPEG within the size limit is sent as is. Anything else is
            // rewritten, so even a small upright PNG is converted to JPEG.
            if (degree == 0 && longSide <= MAX_SIDE && jpeg) {
                return path;
            }
            float scale = longSide > MAX_SIDE ? (float) MAX_SIDE / longSide : 1f;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size only gets near the target. For example, a 4000x3000 image gives
            // scale 0.32 and sample 2, so about 2000x1500 is decoded, and the step below scales it
            // by 1280/2000 = 0.64 to 1280x960.
            options.inSampleSize = computeSampleSizeLarger(scale);
            Bitmap bitmap = decode(path, options);
            if (bitmap == null) {
                return path;
            }
            float rest = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (rest < 1f) {
                bitmap = resizeBitmapByScale(bitmap, rest, true);
            }
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return the same bitmap, and recycling it in that case would
                // destroy the result.
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            // Each call writes a new file, named with the current time, in the source's folder,
            // and leaves the source untouched.
            File out = new File(new File(path).getParentFile(), "compress_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            } finally {
                fos.close();
                bitmap.recycle();
            }
            return out.getAbsolutePath();
        } catch (Throwable e) {
            LogUtils.e1("rotateImageIfNeeded", e);
            return path;
        }
    }

    /** Decodes through a stream, the way every Android version reads the file. */
    public static Bitmap decode(String path, BitmapFactory.Options options) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                // The result is null when inJustDecodeBounds is set or the data is not an image,
                // but options still receives the header fields; open or close errors also give
                // null.
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; mirrored orientations and unreadable
            // EXIF both read as 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** 缩放比例对应的采样率：不小于 1/scale 的最小 2 的幂，例如 0.3 得 4。 */
    public static int computeSampleSizeLarger(float scale) {
        // Example: scale 0.3 gives 1/0.3 = 3.33, floored to 3, and highestOneBit(3) = 2; scale 0.1
        // gives 10, which is above 8, so it is rounded down to a multiple of 8, giving 8.
        int initialSize = (int) Math.floor(1f / scale);
        // Any scale above 0.5 floors to 1 or 0, and the picture is decoded at full size.
        if (initialSize <= 1) {
            return 1;
        }
        return initialSize <= 8 ? Integer.highestOneBit(initialSize) : initialSize / 8 * 8;
    }

    public static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        // Rounding can leave the size unchanged, and then the input comes back unrecycled;
        // otherwise each side is kept to at least 1 pixel.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap target = Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
        // The source is recycled only when the caller asks for it and a different bitmap came
        // back.
        if (recycle && target != bitmap) {
            bitmap.recycle();
        }
        return target;
    }
}
