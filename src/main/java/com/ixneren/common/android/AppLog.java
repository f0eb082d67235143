package com.ixneren.common.android;

import android.os.Looper;

/**
 * The libraries' logging to the Android log; failed checks are logged as errors and the program
 * goes on.
 */
public class AppLog {
	private static final String defaultTag = "ixneren";

	/**
	 * Logs the calling method.
	 */
	public static void trace() {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		android.util.Log.v(caller.getClassName(), caller.getMethodName());
	}

	public static void log(String message) {
		log(defaultTag, message);
	}

	public static void log(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		android.util.Log.i(tag, message);
	}

	public static void warn(String message) {
		warning(defaultTag, message);
	}

	public static void warning(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	public static void logException(String tag, String message, Throwable t) {
		android.util.Log.e(tag, message, t);
	}

	public static void assertTrue(boolean condition) {
		assertTrue(condition, "");
	}

	public static void assertTrue(boolean condition, String message) {
		if (!condition) {
			android.util.Log.e(defaultTag, "Assertion failed: " + message, new IllegalStateException(message));
		}
	}

	public static void assertNotNull(Object object) {
		assertTrue(object != null, "null");
	}

	public static void assertUiThread() {
		assertTrue(Looper.myLooper() == Looper.getMainLooper(), "not on the UI thread");
	}
}
