package com.ixneren.common.android.notifications;

/**
 * Holds the app's canceller, so library code can remove the notifications the app posted.
 */
public class NotificationCancellerProvider {
	private static NotificationCanceller canceller;

	public static void setCanceller(NotificationCanceller value) {
		canceller = value;
	}

	public static NotificationCanceller getCanceller() {
		return canceller;
	}
}
