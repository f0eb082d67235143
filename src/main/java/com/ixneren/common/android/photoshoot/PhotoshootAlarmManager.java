package com.ixneren.common.android.photoshoot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Runs photoshoot detection every few hours from an alarm, keeping the device awake until the
 * detector service is done.
 */
public class PhotoshootAlarmManager extends BroadcastReceiver {
	private static final long interval = 3 * AlarmManager.INTERVAL_HOUR;
	private static final long wakeLockTimeout = 10 * 60 * 1000L;
	private static final String EXTRA_WAKE_LOCK = "pawl";

	private static PowerManager.WakeLock wakeLock;

	/**
	 * Sets the repeating alarm, first due one interval from now; an alarm already set is replaced.
	 */
	static void schedule(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, PhotoshootAlarmManager.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (PhotoshootAlarmManager.class) {
			if (wakeLock == null) {
				PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "photoshoot:detection");
			}
			wakeLock.acquire(wakeLockTimeout);
		}
		Intent serviceIntent = PhotoshootDetectorManager.getInstance().createDetectionIntent(context);
		serviceIntent.putExtra(EXTRA_WAKE_LOCK, true);
		context.startService(serviceIntent);
	}

	/**
	 * Called by the detector service when it's done with an intent: releases the wake lock taken
	 * for it, if any.
	 */
	public static void onServiceCompleted(Intent intent) {
		synchronized (PhotoshootAlarmManager.class) {
			if (intent != null && intent.getBooleanExtra(EXTRA_WAKE_LOCK, false) && wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}
}
