/*
 * Keeps one repeating inexact wake-up alarm scheduled and runs the scheduled tasks when it fires.
 * Any broadcast other than the alarm action (re)schedules it, except a package-replaced broadcast
 * for some other package. When the alarm fires, the tasks are skipped and an analytics event is
 * logged instead if external storage is unavailable.
 */
package com.ixneren.collagemaker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixneren.common.TimeUtils;
import com.ixneren.common.android.Analytics;
import com.ixneren.common.android.AppInfo;
import com.ixneren.common.android.Logger;

public class GlobalBroadcastReceiver extends BroadcastReceiver  {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.log("OnPhoneInitializedReceiver","OnPhoneInitializedReceiver called with: " + intent.getAction(), null);
    if (intent.getAction().equals(ALARM_ACTION)) {
      if (!AppInfo.isExternalStorageAvailable(context)) {
        Analytics.logSimpleEvent("alarmFiredButExternalStorageNotAvailalbe");
      } else {
        ScheduledTasks.run(context);
      }
    } else if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
      // only reschedule when this app was replaced
      if (intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
        scheduleAlarm(context);
      }
    } else {
      scheduleAlarm(context);
    }
  }
  
  public static void scheduleAlarm(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent i = new Intent(ALARM_ACTION);
    // FLAG_CANCEL_CURRENT drops any pending intent still alive for this action, so rescheduling
    // replaces the alarm instead of adding a second one.
    PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
  
    long delay = 2 * PERIOD_IN_MS; // first time will be in twice the period
    String s = "Scheduling/Replacing repeating alarm: " + ALARM_ACTION + " first time in: " + TimeUtils.formatDuration(delay)
        + " repeating every: " + TimeUtils.formatDuration(PERIOD_IN_MS); 
    int sdkVersion = Build.VERSION.SDK_INT;
    // Inexact repeating lets the system batch the alarm; RTC_WAKEUP uses wall-clock time and wakes
    // the device. The first run is 24 hours after scheduling, and runs then follow about every 12
    // hours.
    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, PERIOD_IN_MS, pending);
  }

  public static final String ALARM_ACTION = "com.ixneren.collagemaker.ALARM";
  /**
   * 12 * 60 * 60 * 1000 = 43,200,000 ms; this stays within int range before it widens to long.
   */
  static final long PERIOD_IN_MS = 12 * 60 * 60 * 1000; // 12 hours
}
