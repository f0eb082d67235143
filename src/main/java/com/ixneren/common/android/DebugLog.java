package com.ixneren.common.android;

/**
 * Debug traces of the app's screens, written to the log.
 */
public class DebugLog {
	private static final DebugLog instance = new DebugLog();

	public static DebugLog getInstance() {
		return instance;
	}

	public void log(String message) {
		android.util.Log.d("DebugLog", message);
	}
}
