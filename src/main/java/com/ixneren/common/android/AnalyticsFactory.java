/*
 * Hands out one shared analytics object, created when this class loads.
 */
package com.ixneren.common.android;

public class AnalyticsFactory {
	private static final AnalyticsBase instance = new AnalyticsBase();

	public static AnalyticsBase getInstance() {
		return instance;
	}
}
