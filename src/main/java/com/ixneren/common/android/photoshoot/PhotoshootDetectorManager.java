package com.ixneren.common.android.photoshoot;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.core.app.NotificationCompat;

import com.ixneren.common.android.notifications.NotificationIdType;
import com.ixneren.common.android.notifications.NotificationRequest;

import java.util.List;

/**
 * Runs photoshoot detection and hands what it finds to the app's listener, then posts the
 * notification the listener asks for, unless the user turned them off.
 */
public class PhotoshootDetectorManager {
	private static final int maxImagesToProcess = 200;

	private static PhotoshootDetectorManager instance;

	private PhotoshootListener listener;

	public static synchronized PhotoshootDetectorManager getInstance() {
		if (instance == null) {
			instance = new PhotoshootDetectorManager();
		}
		return instance;
	}

	public synchronized void setListener(PhotoshootListener listener) {
		this.listener = listener;
	}

	public synchronized PhotoshootListener getListener() {
		return listener;
	}

	/**
	 * Schedules detection to run every few hours from now on.
	 */
	public void start(Context context) {
		PhotoshootAlarmManager.schedule(context.getApplicationContext());
	}

	/**
	 * @return the intent that starts a detection run whose results come back here
	 */
	Intent createDetectionIntent(Context context) {
		return PhotoshootDetectorService.createIntent(context, new DetectionResultReceiver(context.getApplicationContext()), maxImagesToProcess);
	}

	private void onResult(Context context, Bundle resultData) {
		NotificationRequest request = getNotificationRequest(resultData);
		if (request != null && PhotoshootPrefs.getInstance(context).isNotificationsEnabled()) {
			postNotification(context, request);
		}
	}

	/**
	 * Hands the photoshoots of a detection result to the listener.
	 *
	 * @return the notification the listener asks for, null if none or there is no listener
	 */
	NotificationRequest getNotificationRequest(Bundle resultData) {
		PhotoshootListener listener = getListener();
		if (listener == null) {
			return null;
		}
		List<Photoshoot> photoshoots = PhotoshootDetectorService.getPhotoshootsFromBundle(resultData);
		// the service only reports when it found photoshoots
		boolean basedOnOldMedia = PhotoshootDetectorService.isFirstTimeScan(resultData) || PhotoshootDetectorService.isHistoricUpdate(resultData);
		return listener.onPhotoshootsDetected(photoshoots, basedOnOldMedia, true);
	}

	private static void postNotification(Context context, NotificationRequest request) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
		builder.setContentTitle(request.getTitle());
		builder.setContentText(request.getSubtitle());
		builder.setTicker(request.getTitle());
		builder.setAutoCancel(true);
		builder.setSmallIcon(context.getApplicationInfo().icon);
		Bitmap picture = request.getImagePath() == null ? null : BitmapFactory.decodeFile(request.getImagePath());
		if (picture != null) {
			builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(request.getSubtitle()));
		}
		builder.setContentIntent(PendingIntent.getActivity(context, 0, request.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NotificationIdType.TYPE_PHOTOSHOOT.getNotificationId(), builder.build());
	}

	/**
	 * Gets the service's results on the service's own worker thread, so the listener's work keeps
	 * the service (and its wake lock) alive.
	 */
	private static class DetectionResultReceiver extends ResultReceiver {
		private final Context context;

		DetectionResultReceiver(Context context) {
			super(null);
			this.context = context;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			getInstance().onResult(context, resultData);
		}
	}
}
