package com.ixneren.common.android;

/**
 * Sends exceptions the program caught to the handled-exception log (crash reporting).
 */
public class ExceptionReporter {
	private static final ExceptionReporter instance = new ExceptionReporter();

	public static ExceptionReporter getInstance() {
		return instance;
	}

	public void report(Throwable t) {
		HandledExceptionLoggerFactory.getLogger().logException(t);
	}
}
