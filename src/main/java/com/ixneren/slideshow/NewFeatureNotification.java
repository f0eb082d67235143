/*
 * Posts two one-off promotional notifications, a sale notice and a video-feature notice, and
 * cancels each one by its fixed ID. Each show method first checks flags in Prefs and returns early
 * outside the allowed hours. It then builds a NotificationCompat on the "default" channel, posts
 * it, and logs an analytics event. Last, it clears the matching pending flag in Prefs and saves it
 * on a background thread, so later calls stop at the first check.
 */
package com.ixneren.slideshow;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Colors;
import com.ixneren.common.android.Emoji;
import com.ixneren.common.android.video.VideoSupportVerifier;
import com.ixneren.slideshow.lib.R;

import java.util.Calendar;

class NewFeatureNotification {

	/**
	 * Fixed IDs shared by notify and cancel; because they differ, each notice can be replaced or
	 * removed without touching the other.
	 */
	private static final int VIDEO_UPGRADE_NOTIFICATION_ID = 35777;
	private static final int SALE_2017_NOTIFICATION_ID = 35778;

	static void showSale2017Notification(Application app) {
		Prefs prefs = Prefs.getInstance(app);
		// Nothing is posted outside the sale period, for paid users, or once the pending flag has
		// been cleared.
		if (!PurchasePlanActivity.isSalePeriod() || prefs.isPaid() || !prefs.isSaleNotificationPending()) {
			return;
		}

		// Only notify during the day
		int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// HOUR_OF_DAY runs from 0 to 23, so only hours 0 through 6 return here, and posting is
		// allowed from 07:00 until midnight.
		if (hourOfDay < 7 || hourOfDay > 23) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app, "default");

		// Puts the same emoji before and after the localized title.
		String bigTitle = Emoji.fromCodePoint(0x1f389) + " " + app.getResources().getString(R.string.sale_notification_title) + " " + Emoji.fromCodePoint(0x1f389);

		mBuilder.setContentTitle(bigTitle);

		String smallContentText = app.getString(R.string.sale_notification_text) + " " + Emoji.fromCodePoint(0x1f381);

		mBuilder.setContentText(smallContentText);
		mBuilder.setTicker(smallContentText);

		mBuilder.setAutoCancel(true);

		mBuilder.setSmallIcon(R.drawable.ic_notification);

		mBuilder.setColor(Colors.getPrimaryColor(app));

		// 0 is the value of PRIORITY_DEFAULT, the same priority the video notice sets by name.
		mBuilder.setPriority(0);

		// Decodes the full picture resource on the calling thread; the expanded BigPictureStyle
		// view shows it, with the short text as its summary.
		Bitmap largeBitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.sale_notification_picture);

		mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
				.bigPicture(largeBitmap)
				.setSummaryText(smallContentText));

		Intent okIntent = new Intent(app, Sale2017Activity.class);
		// A time-based action makes each Intent differ under Intent equality, so with request code
		// 0 a fresh PendingIntent is built rather than a matching older one being reused.
		okIntent.setAction(Long.toString(System.currentTimeMillis()));
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(app);
		// Adds the parent activities declared for Sale2017Activity, so Back from the opened screen
		// goes through them rather than leaving the app.
		stackBuilder.addParentStack(Sale2017Activity.class);
		stackBuilder.addNextIntent(okIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		notificationManager.notify(SALE_2017_NOTIFICATION_ID, mBuilder.build());
		AnalyticsFactory.getInstance().logEvent("sale2017Notification", "shown");
		// The flag is cleared only after notify, so an early return above leaves it pending for a
		// later call.
		prefs.clearSaleNotification();
		prefs.saveAsync();
	}

	static void showVideoFeatureNotification(Application app) {
		Prefs prefs = Prefs.getInstance(app);
		if (!VideoSupportVerifier.getInstance().isSupported() || !prefs.isVideoUpgradeNotifyPending()) {
			return;
		}

		int currentVersion = AndroidUtil.getCurrentVersionCode(app);
		int settingsVersion = AndroidUtil.getSettingsVersionCode(app);
		// When the two version codes are equal, the flag is cleared and saved without posting, so
		// this notice is never shown in that case.
		if (currentVersion == settingsVersion) {
			prefs.clearVideoUpgradeNotification();
			prefs.saveAsync();
			return;
		}

		// Only notify during the day
		int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hourOfDay < 7 || hourOfDay > 23) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app, "default");

		String bigTitle = Emoji.fromCodePoint(0x1f44d) + " " + app.getString(R.string.video_feature_notification_title);

		mBuilder.setContentTitle(bigTitle);

		String smallContentText = app.getResources().getString(R.string.video_feature_notification_text);

		mBuilder.setContentText(smallContentText);
		mBuilder.setTicker(smallContentText);

		mBuilder.setAutoCancel(true);

		mBuilder.setSmallIcon(R.drawable.ic_notification);

		mBuilder.setPriority(Notification.PRIORITY_DEFAULT);

		mBuilder.setColor(Colors.getPrimaryColor(app));

		Intent okIntent = new Intent(app, MainActivity.class);
		okIntent.putExtra("kcfvfun", true);
		// With FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps its identity but gets
		// this Intent's extras, including the true value under "kcfvfun".
		PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, okIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		notificationManager.notify(VIDEO_UPGRADE_NOTIFICATION_ID, mBuilder.build());
		AnalyticsFactory.getInstance().logEvent("videoFeatureUpgradeNotification", "shown");
		prefs.clearVideoUpgradeNotification();
		prefs.saveAsync();
	}

	/**
	 * Removes the sale notice if it is still showing; the same ID was used when posting.
	 */
	static void cancelSale2017Notification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(SALE_2017_NOTIFICATION_ID);
	}

	static void cancelVideoFeatureNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(VIDEO_UPGRADE_NOTIFICATION_ID);
	}
}
