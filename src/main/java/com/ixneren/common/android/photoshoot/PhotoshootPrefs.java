package com.ixneren.common.android.photoshoot;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings for photoshoot detection.
 */
public class PhotoshootPrefs {
	private static final String prefsName = "photoshoot_prefs";
	private static PhotoshootPrefs instance;

	private boolean notificationsEnabled;
	private boolean emailEnabled;

	private PhotoshootPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		notificationsEnabled = prefs.getBoolean("ne", true);
		emailEnabled = prefs.getBoolean("ee", false);
	}

	public static synchronized PhotoshootPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoshootPrefs(context.getApplicationContext());
		}
		return instance;
	}

	public boolean isNotificationsEnabled() {
		return notificationsEnabled;
	}

	public void setNotificationsEnabled(boolean enabled) {
		notificationsEnabled = enabled;
	}

	public boolean isEmailEnabled() {
		return emailEnabled;
	}

	public void setEmailEnabled(boolean enabled) {
		emailEnabled = enabled;
	}

	public synchronized void save(Context context) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
				.putBoolean("ne", notificationsEnabled)
				.putBoolean("ee", emailEnabled)
				.commit();
	}
}
