/*
 * Keeps one process-wide instance, built on the first getInstance from the application context,
 * that holds flags and counters under short preference keys. Nothing is reread after construction,
 * so changes made to the stored values elsewhere are not seen until the process restarts.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * In-memory copy of the collage maker's preferences, read once when the instance is made. Setters
 * change memory only; savePrefs or savePrefsAsync writes them to the default shared preferences.
 */
public class Prefs {
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static Prefs instance;

	private final Context context;

	private boolean hasRatedApp;
	private long installTime;
	private int newPhotoSessionCount;
	private boolean showUpdateDialog;
	private boolean showMovieIntro;
	private boolean showVideoPromo;
	// One character per tip already shown.
	private String tipsShown;

	private Prefs(Context context) {
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		hasRatedApp = prefs.getBoolean("hra", false);
		// The default is the current time, so the install time stays fixed only after savePrefs
		// has stored it once; before that, each new process sees its own start time.
		installTime = prefs.getLong("ins", System.currentTimeMillis());
		newPhotoSessionCount = prefs.getInt("npsc", 0);
		showUpdateDialog = prefs.getBoolean("sud", true);
		showMovieIntro = prefs.getBoolean("smi", true);
		showVideoPromo = prefs.getBoolean("svp", true);
		tipsShown = prefs.getString("ts", "");
	}

	public static synchronized Prefs getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton never holds on to an activity.
			instance = new Prefs(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Synchronized on the instance, so a background save and a direct save run one after the
	 * other.
	 */
	public synchronized void savePrefs() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("hra", hasRatedApp);
		editor.putLong("ins", installTime);
		editor.putInt("npsc", newPhotoSessionCount);
		editor.putBoolean("sud", showUpdateDialog);
		editor.putBoolean("smi", showMovieIntro);
		editor.putBoolean("svp", showVideoPromo);
		editor.putString("ts", tipsShown);
		// commit writes synchronously on the calling thread, which is why savePrefsAsync moves it
		// onto its own thread.
		editor.commit();
	}

	public void savePrefsAsync() {
		new Thread() {
			public void run() {
				savePrefs();
			}
		}.start();
	}

	/**
	 * Also stands for the ads having been removed or bought.
	 */
	public boolean isHasRatedApp() {
		return hasRatedApp;
	}

	public void markHasRatedApp() {
		hasRatedApp = true;
	}

	/**
	 * Reads the same flag as isHasRatedApp.
	 */
	public boolean isBannerDisabled() {
		return hasRatedApp;
	}

	public long getInstallTime() {
		return installTime;
	}

	public int getNewPhotoSessionCount() {
		return newPhotoSessionCount;
	}

	public void setNewPhotoSessionCount(int count) {
		newPhotoSessionCount = count;
	}

	public boolean isShowUpdateDialog() {
		return showUpdateDialog;
	}

	public void setShowUpdateDialog(boolean show) {
		showUpdateDialog = show;
	}

	public boolean isShowMovieIntro() {
		return showMovieIntro;
	}

	public void dismissMovieIntro() {
		showMovieIntro = false;
	}

	public boolean isShowVideoPromo() {
		return showVideoPromo;
	}

	public void dismissVideoPromo() {
		showVideoPromo = false;
	}

	public boolean isTipShown(char tip) {
		return tipsShown.indexOf(tip) >= 0;
	}

	/**
	 * Returns this so calls can be chained; a tip that is already present is not appended again,
	 * so the string grows by at most one character per distinct tip.
	 */
	public Prefs setTipShown(char tip) {
		if (!isTipShown(tip)) {
			tipsShown += tip;
		}
		return this;
	}
}
