package com.ixneren.common.android;

public class HandledExceptionLoggerFactory {
	private static HandledExceptionLogger logger = new HandledExceptionLogger();

	/**
	 * Puts a crash reporter's logger in place of the one that only writes to the Android log.
	 */
	public static void setLogger(HandledExceptionLogger value) {
		logger = value;
	}

	public static HandledExceptionLogger getLogger() {
		return logger;
	}
}
