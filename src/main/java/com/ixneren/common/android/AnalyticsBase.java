package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics: events and screen starts/stops, sent to Firebase Analytics.
 */
public class AnalyticsBase {
	private Context context;
	private String userId;

	void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void logEvent(String name) {
		logEvent(name, null);
	}

	public void logEvent(String name, String value) {
		if (context == null) {
			return;
		}
		Bundle params = new Bundle();
		if (value != null) {
			params.putString("value", value);
		}
		if (userId != null) {
			params.putString("user", userId);
		}
		FirebaseAnalytics.getInstance(context).logEvent(name, params);
	}

	/**
	 * An event with a named parameter, e.g. ("galleryItemClicked", "rate", "GOOD").
	 */
	public void logEvent(String name, String param, String value) {
		if (context == null) {
			return;
		}
		Bundle params = new Bundle();
		params.putString("value", param);
		if (value != null) {
			params.putString(param, value);
		}
		if (userId != null) {
			params.putString("user", userId);
		}
		FirebaseAnalytics.getInstance(context).logEvent(name, params);
	}

	public void onActivityStart(Activity activity) {
		logEvent("activityStart", activity.getClass().getSimpleName());
	}

	public void onActivityStop(Activity activity) {
		logEvent("activityStop", activity.getClass().getSimpleName());
	}
}
