package com.ixneren.common.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;

public class AppUtils {
	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	public static int getAppIconResId(Context context) {
		return context.getApplicationInfo().icon;
	}

	/**
	 * The app's page in the store.
	 */
	public static String getAppUrl(Context context) {
		return "https://play.google.com/store/apps/details?id=" + getAppPackageName(context);
	}

	/**
	 * A +1 needs Google Play services on the device.
	 */
	public static boolean supportsPlusOne(Context context) {
		return AndroidUtil.isPackageInstalled(context, "com.google.android.gms");
	}

	public static boolean isExternalStorageAvailable(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Broadcasts the action to this app every interval, the first time after the delay; a later
	 * call replaces the alarm.
	 */
	public static void scheduleRepeatingAlarm(Context context, String action, long intervalMillis, long firstDelayMillis) {
		Intent intent = new Intent(action).setPackage(getAppPackageName(context));
		// An alarm already set keeps its time, so that each start of the app doesn't put it off.
		if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
			return;
		}
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + firstDelayMillis, intervalMillis, operation);
	}
}
