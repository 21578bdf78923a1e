/*
 * Keeps string settings in one private SharedPreferences file, whose name Util.toMd5 derives from
 * a fixed settings name, so getValue reads back what setValue stored under the same key.
 */
package com.baidu.speech.speakerrecognition.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.common.util.Util;

final class PrefsStore {

	private final static String SETTINGS_NAME = "bdttssetting";

	private final static String PREFS_FILE_NAME = Util.toMd5(
			SETTINGS_NAME.getBytes(), false);

	public static String getValue(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE_NAME,
				Context.MODE_PRIVATE);

		return sp.getString(key, defValue);

	}

	public static void setValue(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE_NAME,
				Context.MODE_PRIVATE);
		// commit writes synchronously before returning.
		sp.edit().putString(key, value).commit();
	}
}
