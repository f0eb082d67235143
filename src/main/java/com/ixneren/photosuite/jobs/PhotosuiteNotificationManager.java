/*
 * Gives one lazily created, shared instance that removes a posted notification through the system
 * NotificationManager, using the numeric id that the given type supplies.
 */
package com.ixneren.photosuite.jobs;

import android.app.NotificationManager;
import android.content.Context;

import com.ixneren.common.android.notifications.NotificationCanceller;
import com.ixneren.common.android.notifications.NotificationIdType;

/**
 * Posts and removes the app's notifications by their type.
 */
public class PhotosuiteNotificationManager implements NotificationCanceller {
	private static PhotosuiteNotificationManager instance;

	public static synchronized PhotosuiteNotificationManager getInstance() {
		if (instance == null) {
			instance = new PhotosuiteNotificationManager();
		}
		return instance;
	}

	@Override
	public void cancelNotification(Context context, NotificationIdType type) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted with this id and no tag; when none is showing, nothing
		// happens.
		manager.cancel(type.getNotificationId());
	}
}
