package com.ixneren.collagemaker.lib;

import android.content.Context;

import com.ixneren.photosuite.jobs.JobSchedulerService;

/**
 * The reminders: the periodic notification job (new photoshoots, content packs) that brings the
 * user back to the app.
 */
class ReminderScheduler {
	/**
	 * Runs the notification job, which posts a notification when one is due.
	 *
	 * @param forceNotification true posts the next notification even if it is not due yet
	 */
	static void update(Context context, boolean forceNotification) {
		context.startService(JobSchedulerService.createIntent(context).putExtra("ekii", forceNotification));
	}
}
