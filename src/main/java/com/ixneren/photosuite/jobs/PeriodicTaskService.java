/*
 * Registers with the system job scheduler either a one-off job with a zero deadline or a repeating
 * job. When either job runs, it starts JobSchedulerService and reports the job finished at once.
 */
package com.ixneren.photosuite.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * The app's periodic background tasks, run by the job scheduler twice a day, or at once on
 * request: the notification job (packs, photoshoots).
 */
public class PeriodicTaskService extends JobService {
	private static final int periodicJobId = 35710;
	private static final int immediateJobId = 35711;
	/**
	 * 12 × 3,600,000 ms = 43,200,000 ms, that is twelve hours.
	 */
	private static final long period = 12 * 3600000L;

	public enum Run {
		ON_SCHEDULE, IMMEDIATELY
	}

	public static void schedule(Context context, Run run) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		ComponentName service = new ComponentName(context, PeriodicTaskService.class);
		if (run == Run.IMMEDIATELY) {
			scheduler.schedule(new JobInfo.Builder(immediateJobId, service).setOverrideDeadline(0).build());
		} else if (scheduler.getPendingJob(periodicJobId) == null) {
			// Not persisted, so the job does not survive a reboot unless schedule is called again.
			scheduler.schedule(new JobInfo.Builder(periodicJobId, service).setPeriodic(period).setPersisted(false).build());
		}
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		startService(JobSchedulerService.createIntent(this));
		// False: no work goes on for this job after this returns.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}
