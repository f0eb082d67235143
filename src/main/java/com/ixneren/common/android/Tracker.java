package com.ixneren.common.android;

import android.content.Context;

/**
 * Screen and event tracking of one screen, sent to the app's analytics.
 */
public class Tracker {
	private String screenName;

	public static Tracker get(Context context) {
		return new Tracker();
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
		AnalyticsFactory.getInstance().logEvent("screen", screenName);
	}

	/**
	 * Logged as event "category_action" with the label (and the value, if any) as its value.
	 */
	public void logEvent(String category, String action, String label, Long value) {
		AnalyticsFactory.getInstance().logEvent(category + "_" + action, value == null ? label : label + ":" + value);
	}
}
