/*
 * Keeps six boolean switches in a process-wide singleton, loaded once from a private preferences
 * file on the first request. The setters change only memory; values reach the file only through
 * save or saveAsync. Values written to the file by other code after loading are not seen.
 */
package com.ixneren.common.android.photoshoot;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.common.android.AndroidUtil;

/**
 * The user's settings for photoshoot detection.
 */
public class PhotoshootPrefs {
	private static final String prefsName = "photoshoot_prefs";
	private static PhotoshootPrefs instance;

	private boolean notificationsEnabled;
	private boolean showAnimationsMany;
	private boolean showAnimationsSecond;
	private boolean emailEnabled;
	private boolean exportToDropboxEnabled;
	private boolean getDetailsEnabled;

	/**
	 * Defaults when a key is missing: notifications, both animation switches and the details
	 * switch on, email and Dropbox export off.
	 */
	private PhotoshootPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		notificationsEnabled = prefs.getBoolean("ne", true);
		showAnimationsMany = prefs.getBoolean("sam", true);
		showAnimationsSecond = prefs.getBoolean("sas", true);
		emailEnabled = prefs.getBoolean("ee", false);
		exportToDropboxEnabled = prefs.getBoolean("ede", false);
		getDetailsEnabled = prefs.getBoolean("gde", true);
	}

	public static synchronized PhotoshootPrefs getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used, to read the file; later calls get the same
			// instance.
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

	public boolean isShowAnimationsMany() {
		return showAnimationsMany;
	}

	public void setShowAnimationsMany(boolean show) {
		showAnimationsMany = show;
	}

	public boolean isShowAnimationsSecond() {
		return showAnimationsSecond;
	}

	public void setShowAnimationsSecond(boolean show) {
		showAnimationsSecond = show;
	}

	public boolean isEmailEnabled() {
		return emailEnabled;
	}

	public void setEmailEnabled(boolean enabled) {
		emailEnabled = enabled;
	}

	public boolean isExportToDropboxEnabled() {
		return exportToDropboxEnabled;
	}

	public void setExportToDropboxEnabled(boolean enabled) {
		exportToDropboxEnabled = enabled;
	}

	/**
	 * Whether the user gets the details of each photoshoot found (the slideshow settings' switch).
	 */
	public boolean b() {
		return getDetailsEnabled;
	}

	/**
	 * Sets the value b returns; like the other setters, it is stored only on save.
	 */
	public void f(boolean enabled) {
		getDetailsEnabled = enabled;
	}

	/**
	 * Synchronized so concurrent saves do not interleave; commit writes all six keys together on
	 * the calling thread and blocks until done.
	 */
	public synchronized void save(Context context) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
				.putBoolean("ne", notificationsEnabled)
				.putBoolean("sam", showAnimationsMany)
				.putBoolean("sas", showAnimationsSecond)
				.putBoolean("ee", emailEnabled)
				.putBoolean("ede", exportToDropboxEnabled)
				.putBoolean("gde", getDetailsEnabled)
				.commit();
	}

	/**
	 * The Runnable holds the context until it runs.
	 */
	public void saveAsync(final Context context) {
		AndroidUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				save(context);
			}
		});
	}
}
