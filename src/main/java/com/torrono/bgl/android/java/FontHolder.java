/*
 * Mutable holder pairing a Typeface with a style value.
 */
package com.torrono.bgl.android.java;

import android.graphics.Typeface;

final class FontHolder {
	/**
	 * Stays null until a caller assigns one.
	 */
	Typeface typeface = null;
	int style = Typeface.NORMAL;
}
