package com.ixneren.common.android;

/**
 * The library's logging, written to the Android log.
 */
public class Log {
	private static final String defaultTag = "ixneren";

	public static void info(String tag, String message) {
		android.util.Log.i(tag, message);
	}

	public static void debug(String message) {
		android.util.Log.d(defaultTag, message);
	}

	public static void warning(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	public static void info(String message) {
		info(defaultTag, message);
	}

	public static void error(String message) {
		error(defaultTag, message);
	}

	public static void error(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	public static void error(String tag, String message, Throwable t) {
		android.util.Log.e(tag, message, t);
	}

	public static void debug(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void debug(String tag, String message, Throwable t) {
		android.util.Log.d(tag, message, t);
	}

	/**
	 * Logs the error and reports it with the handled exceptions.
	 */
	public static void reportError(String message) {
		error(defaultTag, message);
		HandledExceptionLoggerFactory.getLogger().logMessage(message);
	}

	/**
	 * Traces the calling method.
	 */
	public static void trace() {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		android.util.Log.v(caller.getClassName(), caller.getMethodName());
	}

	/**
	 * Traces the calling method with a message.
	 */
	public static void trace(String message) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		android.util.Log.v(caller.getClassName(), caller.getMethodName() + ": " + message);
	}

	public static void assertTrue(boolean condition) {
		assertTrue(condition, "");
	}

	/**
	 * Logs a failed check as an error; the program goes on.
	 */
	public static void assertTrue(boolean condition, String message) {
		if (!condition) {
			android.util.Log.e(defaultTag, "Assertion failed: " + message, new IllegalStateException(message));
		}
	}
}
