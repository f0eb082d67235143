package com.ixneren.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Lets a scan run at most once per interval; the time of the last run is kept in the default
 * preferences under the given key.
 */
public class ScanThrottle {
	private final SharedPreferences preferences;
	private final long interval;
	private final String key;

	public ScanThrottle(Context context, long interval, String key) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.interval = interval;
		this.key = key;
	}

	/**
	 * True when the scan never ran, or the interval has passed since it last did.
	 */
	public boolean isDue() {
		long lastRunTime = getLastRunTime();
		return lastRunTime == 0 || System.currentTimeMillis() - lastRunTime >= interval;
	}

	public void markRun() {
		preferences.edit().putLong(key, System.currentTimeMillis()).apply();
	}

	/**
	 * @return the time of the last run in milliseconds, 0 if it never ran
	 */
	public long getLastRunTime() {
		return preferences.getLong(key, 0);
	}

	public long getInterval() {
		return interval;
	}
}
