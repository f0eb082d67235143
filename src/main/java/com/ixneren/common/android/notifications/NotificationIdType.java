package com.ixneren.common.android.notifications;

/**
 * The kinds of notifications the app posts, each under its own notification id.
 */
public enum NotificationIdType {
	TYPE_PHOTOSHOOT(35701);

	private final int notificationId;

	NotificationIdType(int notificationId) {
		this.notificationId = notificationId;
	}

	public int getNotificationId() {
		return notificationId;
	}
}
