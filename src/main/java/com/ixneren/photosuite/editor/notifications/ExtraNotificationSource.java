package com.ixneren.photosuite.editor.notifications;

import com.ixneren.photosuite.jobs.ExtraNotifier;

/**
 * The app's own notifications for the periodic job, if it has any.
 */
public class ExtraNotificationSource {
	/**
	 * The apps in this program add no notifications of their own, so there is none.
	 */
	public static ExtraNotifier getInstance() {
		return null;
	}
}
