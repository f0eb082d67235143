/*
 * Sends named events to Firebase Analytics, with an optional value, event type and user id as
 * parameters. Each logging method ends in one of two senders, and both drop the event until init
 * has stored a context.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics: events and screen starts/stops, sent to Firebase Analytics.
 */
public class AnalyticsBase {
	/**
	 * Whether an event comes from the user's own action or from the app by itself.
	 */
	public enum EventType {
		USER_EVENT, NON_USER_EVENT
	}

	private Context context;
	private String userId;

	void init(Context context) {
		// Keeping the application context rather than the one given stops this shared object from
		// holding on to an activity.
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
		logTypedEvent(null, name, value);
	}

	public void logTypedEvent(EventType type, String name) {
		logTypedEvent(type, name, null);
	}

	public void logTypedEvent(EventType type, String name, String value) {
		// Before init, events are dropped without notice.
		if (context == null) {
			return;
		}
		Bundle params = new Bundle();
		if (value != null) {
			params.putString("value", value);
		}
		if (type != null) {
			params.putString("type", type.name());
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
		// Here "value" holds the parameter's name, and the value goes under a key equal to that
		// name: ("galleryItemClicked", "rate", "GOOD") gives value=rate and rate=GOOD.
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
		// The activity's simple class name becomes the event's value.
		logEvent("activityStart", activity.getClass().getSimpleName());
	}

	public void onActivityStop(Activity activity) {
		logEvent("activityStop", activity.getClass().getSimpleName());
	}
}
