/*
 * Turns an image file into a small thumbnail and its JPEG bytes. getBitmapThumbnail reads only the
 * image bounds, derives a scale from the 150-pixel limit on the longer side and decodes with a
 * matching sample size. It hands the result to compressBitmap, which shrinks it to that limit and
 * re-encodes at falling JPEG quality until the output is at most 80 KB or quality reaches zero.
 * getByteThumbnailFromFile then encodes that bitmap again at quality 100 through getBitmapByte.
 */
package com.baidu.android.imbclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.clouda.mobile.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageUtil {

	public final static int QUALITY_HIGH = 80;
	public final static int QUALITY_MIDDLE = 70;
	public final static int QUALITY_LOW = 60;
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int NONE = 0;
	public static final int PHOTOZOOM = 3; // 缩放
	public static final int PHOTORESOULT = 4;// 结果
	/**
	 * Pixel limit for the longer side of a thumbnail.
	 */
	private static float thumbnailMaxSize = 150;

	/**
	 * 获取略缩图
	 */
	public static Bitmap getBitmapThumbnail(Context context,String filePath) {
		Bitmap bitmap = null;
		File file = new File(filePath);
		if (file.exists()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				
				float bitmapMaxSize = Math.max(options.outWidth, options.outHeight);
				// For a 3000x2000 image the scale is 150/3000 = 0.05; for 100x80 it would be 1.5
				// and is clamped to 1, so small images are never enlarged.
				float scale = thumbnailMaxSize / bitmapMaxSize;
					
				if(scale > 1){
					scale = 1;
				}
				
				options.inSampleSize = CompressPic.computeSampleSizeLarger(scale);

				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				
				bitmap = BitmapFactory.decodeFile(filePath, options);
				if (bitmap != null) {
					bitmap=compressBitmap(bitmap,scale);
				}
			} catch (OutOfMemoryError e) {
				LogUtils.e1("getBitmapThumbnail OutOfMemoryError", e);
			}
		} else {
			LogUtils.d1("The file does not exist!");
		}
		return bitmap;
	}

	private static Bitmap compressBitmap(Bitmap srcBitmap, Float scale){
		Bitmap dstBitmap=null;
		// Only when both sides exceed 150 pixels is the bitmap resized so its longer side becomes
		// 150; otherwise it is used as is.
		if(srcBitmap.getWidth()>thumbnailMaxSize&&srcBitmap.getHeight()>thumbnailMaxSize){
			dstBitmap=CompressPic.resizeBitmapByScale(srcBitmap, thumbnailMaxSize / Math.max(srcBitmap.getWidth(), srcBitmap.getHeight()), true);
		}else{
			dstBitmap=srcBitmap;
		}
		
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		int qualityMore=60,qualityLess =30,qualityFine =5,qualityFreeze=4;
		int options = 100;
		//先大幅度压缩
		int nSize=0;
		// QUALITY_HIGH serves here as a size limit of 80 KB. The first pass re-encodes at 100,
		// then options drops by 60, 30, 5, 4 and 1, so the qualities tried are 100, 40, 10, 5 and
		// 1. After the last pass options is 0 and the loop stops even if the output is still too
		// large.
		while(bos.toByteArray().length / 1024 > QUALITY_HIGH&&options>0){	
			bos.reset();
			dstBitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
			switch(nSize){
				case 0:
					options-=qualityMore;
					break;
				case 1:
					options-=qualityLess;
					break;
				case 2:
					options-=qualityFine;
					break;
				case 3:
					options-=qualityFreeze;
					break;
				case 4:
					options-=1;
					break;
				default:
					break;
			}
			nSize++;
		}
			
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(bis, null, null);
		
		return bitmap;
	}
	/**
	 * 获取略缩图的二进制流
	 */
	public static byte[] getByteThumbnailFromFile(Context context,
			String filePath) {
		byte[] headData = null;
		Bitmap bitmap = getBitmapThumbnail(context,filePath);
		if (bitmap != null) {
			headData = getBitmapByte(bitmap);
		}
		return headData;
	}

	public static byte[] getBitmapByte(Bitmap bitmap) {
		if(bitmap == null){
			return null;
		}
		// 0-100压缩
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		try {
			bos.flush();
			bos.close();
		} catch (IOException e) {
			LogUtils.e1("getBitmapByte IOException", e);
		}
		byte[] data = bos.toByteArray();
		return data;
	}
}
