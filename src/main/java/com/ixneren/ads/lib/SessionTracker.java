package com.ixneren.ads.lib;

import android.app.Activity;

import com.ixneren.common.android.AnalyticsFactory;

/**
 * Reports the start of the ads library's screens to the app's analytics.
 */
public class SessionTracker {
	public static void start(Activity activity) {
		AnalyticsFactory.getInstance().onActivityStart(activity);
	}
}
