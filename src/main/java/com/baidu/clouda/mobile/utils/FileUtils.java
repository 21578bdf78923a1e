/*
 * Builds the app's folder layout under external storage plus /baidu/crm and offers file helpers
 * over it: clearing a folder's direct children, optionally only names with a given suffix, copying
 * a bundled asset to a path, deleting one file, and hashing a file to lowercase MD5 hex. Every
 * folder getter derives from getExternalRootPath, so changing that one string moves db, plugins,
 * cache and download together. Copy and hash failures are logged and reported through the return
 * value rather than thrown.
 */
package com.baidu.clouda.mobile.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();

	public static String getExternalRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/baidu/crm";
	}

	/**
	 * db路径
	 */
	public static String getExternalDbPath() {
		return getExternalRootPath() + "/db";
	}

	/**
	 * 插件路径
	 */
	public static String getExternalPluginPath() {
		return getExternalRootPath() + "/plugins";
	}

	/**
	 * 缓存路径
	 */
	public static String getExternalCachePath() {
		return getExternalRootPath() + "/cache";
	}

	/**
	 * 下载路径
	 */
	public static String getExternalDownloadPath() {
		return getExternalRootPath() + "/download";
	}

	/**
	 * 清空下载文件夹
	 */
	public static void clearDownloadPath() {
		// Only names ending in .apk are removed; other files in the download folder stay.
		clearPath(getExternalDownloadPath(), ".apk");
	}

	/**
	 * 清空缓存文件夹
	 */
	public static void clearCachePath() {
		clearPath(getExternalCachePath(), null);
	}

	/**
	 * 清空文件夹
	 * 
	 * @param path
	 * @param type
	 */
	public static void clearPath(String path, String type) {
		File dir = new File(path);
		File[] children = null;
		// A null or empty type means no filter, so every direct child is deleted; otherwise
		// children are matched by name suffix through MyFileNameFilter.
		if (!TextUtils.isEmpty(type)) {
			children = dir.listFiles(new MyFileNameFilter(type));
		} else {
			children = dir.listFiles();
		}
		// listFiles returns null when the folder is missing or unreadable, making this a no-op;
		// individual delete results are ignored.
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].delete();
			}
		}
	}

	/**
	 * 拷贝asset文件
	 * 
	 * @param oldFileName
	 * @param newPath
	 */
	public static boolean copyAssetFile(Context context, String oldFileName,
			String newPath) {
		boolean result = false;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			LogUtils.d(TAG, "oldPath=" + oldFileName + ",newPath="
					+ newPath);
			is = context.getAssets().open(oldFileName);
			if (is != null) {
				fos = new FileOutputStream(newPath);
				byte[] buffer = new byte[4096];
				int length = 0;
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
				// result turns true only after the whole asset is written, so any exception leaves
				// it false.
				is.close();
				result = true;
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "e=" + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtils.e(TAG, "e1=" + e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LogUtils.e(TAG, "e2=" + e);
				}
			}
		}
		return result;
	}

	/**
	 * 删除单个文件
	 * 
	 * @param path
	 */
	public static boolean deleteFile(String path) {
		// Starts true, so a blank path or an already absent file counts as success; only a failed
		// delete of an existing file returns false.
		boolean result = true;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				result = file.delete();
			}
		}
		return result;
	}

	public static String getFileMD5(String filePath) {
		String result = null;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			// Missing paths and directories return null, as does any read or digest error caught
			// below.
			if (file.isFile() && file.exists()) {
				byte[] buffer = new byte[1024];
				int len;
				FileInputStream fs = null;
				try {
					MessageDigest digest = MessageDigest.getInstance("MD5");
					fs = new FileInputStream(file);
					while ((len = fs.read(buffer, 0, 1024)) != -1) {
						digest.update(buffer, 0, len);
					}
					fs.close();
					result = byte2hex(digest.digest()).toLowerCase();
				} catch (Exception e) {
					LogUtils.e(TAG, "e=" + e);
				} finally {
					if (fs != null) {
						try {
							fs.close();
						} catch (Exception e) {
							LogUtils.e(TAG, "e=" + e);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Masks each byte to 0–255 and writes two hex digits: byte -1 gives "ff", byte 10 gives "a",
	 * padded to "0a".
	 */
	private static String byte2hex(byte[] b) {
		String hs = "";
		String tmp = "";
		for (int n = 0; n < b.length; ++n) {
			tmp = Integer.toHexString(b[n] & 0xFF);
			if (tmp.length() == 1)
				hs += "0" + tmp;
			else
				hs += tmp;
		}
		return hs;
	}

	// 自定义FilenameFilter 来获取特定类型的文件
	static class MyFileNameFilter implements FilenameFilter {
		private String type;

		public MyFileNameFilter(String type) {
			this.type = type;
		}

		@Override
		public boolean accept(File dir, String name) {
			// Case-sensitive suffix test on the bare name, so "a.APK" does not match ".apk".
			return name.endsWith(type);
		}
	}

}
