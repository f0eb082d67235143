package com.ixneren.common.android;

/**
 * Reports exceptions the program caught and handled, with messages that lead up to them.
 */
public class HandledExceptionLogger {
	private static final String tag = "HandledException";

	/**
	 * Info sent along with the next exception.
	 */
	public void setCustomKey(String key, String value) {
		Log.info(tag, key + ": " + value);
	}

	public void logMessage(String message) {
		Log.info(tag, message);
	}

	public void logException(Throwable throwable) {
		android.util.Log.e(tag, "Handled exception", throwable);
	}
}
