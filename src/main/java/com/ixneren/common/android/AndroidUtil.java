package com.ixneren.common.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;

import java.util.List;

public class AndroidUtil {
	/**
	 * The face database is built in a process of its own, named with this suffix in the manifest.
	 */
	private static final String faceDbProcessSuffix = ":faceDb";
	private static final String firstTimeEventsPrefs = "first_time_events";

	public static String getProcessName(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return context.getApplicationInfo().processName;
	}

	public static boolean isFaceDbProcess(Context context) {
		String name = getProcessName(context);
		return name != null && name.endsWith(faceDbProcessSuffix);
	}

	/**
	 * True only on the first call with this event id; later calls (in any run) give false.
	 *
	 * @param prefsName the preferences file that keeps the seen events, null for the default one
	 */
	public static boolean isFirstTimeEvent(Context context, String eventId, String prefsName) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName != null ? prefsName : firstTimeEventsPrefs, Context.MODE_PRIVATE);
		synchronized (AndroidUtil.class) {
			if (prefs.getBoolean(eventId, false)) {
				return false;
			}
			prefs.edit().putBoolean(eventId, true).commit();
			return true;
		}
	}

	public static void runInBackground(Runnable runnable) {
		new Thread(runnable).start();
	}

	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Identifies this app build to the libraries that need it (in-app purchase keys).
	 */
	public static String getAppIdentifier(Context context) {
		return context.getPackageName();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The most memory this process may use, in bytes.
	 */
	public static long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * How many square cells of the given size fit across and down the screen.
	 */
	public static int[] getScreenCells(Context context, int cellSize) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[]{metrics.widthPixels / cellSize, metrics.heightPixels / cellSize};
	}
}
