/*
 * Posts a one-time notification that opens the gallery with a boolean extra, and cancels it by the
 * same id. It posts only while the movie-intro preference is set and the local hour is from 7:00
 * to 21:59. After posting it clears that preference, so a call skipped for the hour leaves the
 * preference set for a later try.
 */
package com.ixneren.collagemaker.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Colors;
import com.ixneren.common.android.Emoji;

import java.util.Calendar;

class SlideshowMakerIntegrationNotification {

  public static void showNotification(final Application context) {
    Prefs prefs = Prefs.getInstance(context);
    if (!prefs.isShowMovieIntro()) {
      return;
    }

    Calendar now = Calendar.getInstance();
    // HOUR_OF_DAY runs from 0 to 23; with the check below, 6 and 22 return early while 7 and 21 go
    // on.
    int hour = now.get(Calendar.HOUR_OF_DAY);

    // Don't notify during night hours
    if (hour < 7 || hour >= 22) {
      return;
    }

    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(context, "default");

    builder.setContentText(Emoji.fromCodePoint(128077) + " " + context.getString(R.string.S));

    String title = context.getResources().getString(R.string.R);

    builder.setContentTitle(title);
    builder.setTicker(title);
    builder.setAutoCancel(true);
    builder.setSmallIcon(R.drawable.X1);
    builder.setColor(Colors.getPrimaryColor(context));


    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

    Intent notificationIntent = new Intent(context, GalleryActivity.class);
    notificationIntent.putExtra("kcfsmin", true);

    // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code 0,
    // and FLAG_IMMUTABLE is required on Android 12 and later.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    builder.setContentIntent(pendingIntent);

    Notification notification = builder.build();

    NotificationManager notificationManager =
        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

    // cancelNotification uses the same id, 35778, so the two must change together.
    notificationManager.notify(35778, notification);

    AnalyticsFactory.getInstance().logEvent("slideshowMakerIntegrationNotification", "shown");

    // The preference is cleared only after posting, so the notification is shown once.
    prefs.dismissMovieIntro();
    prefs.savePrefsAsync();
  }

  public static void cancelNotification(Context context) {
      NotificationManager notificationManager =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      notificationManager.cancel(35778);

  }
}
