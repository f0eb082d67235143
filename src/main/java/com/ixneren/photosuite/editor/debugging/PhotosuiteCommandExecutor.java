package com.ixneren.photosuite.editor.debugging;

import android.app.Activity;

import com.ixneren.photosuite.jobs.JobSchedulerService;

/**
 * Runs a support command typed in the about screen.
 */
public class PhotosuiteCommandExecutor {
	/**
	 * "notify": the periodic notification job runs now and posts its next notification even if
	 * it is not due yet.
	 *
	 * @throws IllegalArgumentException for any other command
	 */
	public static void execute(Activity activity, String command) {
		if ("notify".equals(command.trim())) {
			activity.startService(JobSchedulerService.createIntent(activity).putExtra("ekii", true));
		} else {
			throw new IllegalArgumentException("Unknown command: " + command);
		}
	}
}
