package com.ixneren.photosuite.jobs;

import com.ixneren.common.android.notifications.NotificationRequest;

import java.util.List;

/**
 * Notifications an app adds to the periodic job: dated ones (shown when due) and periodic ones
 * (shown in turn with the packs and photoshoots).
 */
public interface ExtraNotifier {
	NotificationRequest getDatedNotification();

	NotificationType getDatedType();

	NotificationRequest getPeriodicNotification(List<NotificationStore.NotificationRecord> records);

	NotificationType getPeriodicType();
}
