package com.ixneren.common.android;

public class HandledExceptionLoggerFactory {
	private static final HandledExceptionLogger logger = new HandledExceptionLogger();

	public static HandledExceptionLogger getLogger() {
		return logger;
	}
}
