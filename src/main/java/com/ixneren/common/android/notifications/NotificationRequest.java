/*
 * Holds what one notification shows and which intent it opens; PhotoshootDetectorManager reads it
 * to build and post the notification.
 */
package com.ixneren.common.android.notifications;

import android.content.Intent;

/**
 * A notification to post: texts, a picture file, and the intent it opens.
 */
public class NotificationRequest {
	private final String title;
	private final String subtitle;
	private final String imagePath;
	private final Intent intent;
	private final Class activityClass;

	public NotificationRequest(String title, String subtitle, String imagePath, Intent intent, Class activityClass) {
		this.title = title;
		this.subtitle = subtitle;
		this.imagePath = imagePath;
		this.intent = intent;
		this.activityClass = activityClass;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * A null path, or a file that does not decode to a bitmap, posts the notification without the
	 * big picture.
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * This intent becomes the notification's content PendingIntent, started when the notification
	 * is tapped.
	 */
	public Intent getIntent() {
		return intent;
	}
}
