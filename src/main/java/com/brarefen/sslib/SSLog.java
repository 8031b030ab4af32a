/*
 * Thin gate over android.util.Log: each method logs only after setEnabled(true), tagging messages
 * with the given class's simple name.
 */
package com.brarefen.sslib;

import android.util.Log;

public class SSLog {

	/**
	 * Starts false, so logging is off by default.
	 */
	private static boolean isEnabled;

	public static void setEnabled(boolean isEnabled) {
		SSLog.isEnabled = isEnabled;
	}

	public static void d(Class<?> clazz, String msg) {
		if (isEnabled) {
			Log.d(clazz.getSimpleName(), msg);
		}
	}

	public static void i(Class<?> clazz, String msg) {
		if (isEnabled) {
			Log.i(clazz.getSimpleName(), msg);
		}
	}

	public static void e(Class<?> clazz, String msg) {
		if (isEnabled) {
			Log.e(clazz.getSimpleName(), msg);
		}
	}

	public static void w(Class<?> clazz, String msg) {
		if (isEnabled) {
			Log.w(clazz.getSimpleName(), msg);
		}
	}

}
