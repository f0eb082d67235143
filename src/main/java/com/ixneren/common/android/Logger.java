package com.ixneren.common.android;

/**
 * Logging of the background jobs, written to the Android log; failed checks are logged as errors
 * and the job goes on.
 */
public class Logger {
	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void assertTrue(boolean condition, String message) {
		Log.assertTrue(condition, message);
	}

	public static void fail(String message) {
		Log.assertTrue(false, message);
	}
}
