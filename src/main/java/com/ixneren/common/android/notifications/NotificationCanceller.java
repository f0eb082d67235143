/*
 * Lets callers remove a posted notification of a given kind.
 */
package com.ixneren.common.android.notifications;

import android.content.Context;

public interface NotificationCanceller {
	void cancelNotification(Context context, NotificationIdType type);
}
