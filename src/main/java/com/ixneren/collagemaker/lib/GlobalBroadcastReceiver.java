/*
 * Handles every broadcast the receiver gets, in three cases. The app's own alarm action,
 * "<package>.ALARM", refreshes reminders through ReminderScheduler when external storage is
 * available, and otherwise only logs an analytics event. A PACKAGE_REPLACED broadcast for another
 * package is ignored. Any other broadcast, including a replacement of this app, schedules the
 * repeating alarm again.
 */
package com.ixneren.collagemaker.lib;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.AppUtils;

/**
 * Schedules the repeating alarm and reacts to it when it fires.
 */
public class GlobalBroadcastReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.log("OnPhoneInitializedReceiver", "OnPhoneInitializedReceiver called with: " + intent.getAction());
		String alarmIntentFilter = alarmAction(context);

		AppLog.info("OnPhoneInitializedReceiver", "Alarm intent: " + alarmIntentFilter);
		// The action is built from the package name, so only this app's own alarm matches here.
		if (intent.getAction().equals(alarmIntentFilter)) {
			if (!AppUtils.isExternalStorageAvailable(context)) {
				AnalyticsFactory.getInstance().logEvent("alarmFiredButExternalStorageNotAvailalbe");
			} else {
				ReminderScheduler.update(context, false);
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) && !intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
			AppLog.info("OnPhoneInitializedReceiver", "Received PACKAGE_REPLACED for another app, ignoring.");
		} else {
			scheduleAlarm(context);
		}
	}
	
	private static String alarmAction(Context context) {
		return AppUtils.getAppPackageName(context)+".ALARM";
	}

	/**
	 * Schedules the repeating alarm.
	 */
	public static void scheduleAlarm(Context context) {
		// The alarm carries the same action string that onReceive compares against, so each firing
		// comes back through the first branch.
		AppUtils.scheduleRepeatingAlarm(context, alarmAction(context), AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_HALF_DAY);
	}
}
