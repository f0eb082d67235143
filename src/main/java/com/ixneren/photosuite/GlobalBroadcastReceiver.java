package com.ixneren.photosuite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import com.ixneren.photosuite.jobs.JobSchedulerService;

/**
 * Starts the periodic notification job when its alarm fires, and keeps the device awake until the
 * job reports that it has finished.
 */
public class GlobalBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "com.ixneren.photosuite.wake_lock_id";
	private static final long maxJobMillis = 10 * 60 * 1000L;
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
	private static int nextWakeLockId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "photosuite:periodic_job");
		wakeLock.acquire(maxJobMillis);
		int id;
		synchronized (wakeLocks) {
			id = nextWakeLockId++;
			wakeLocks.put(id, wakeLock);
		}
		context.startService(JobSchedulerService.createIntent(context).putExtra(EXTRA_WAKE_LOCK_ID, id));
	}

	/**
	 * Lets the device sleep again once the job started for this intent is done.
	 */
	public static void onJobFinished(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		PowerManager.WakeLock wakeLock;
		synchronized (wakeLocks) {
			wakeLock = wakeLocks.get(id);
			wakeLocks.remove(id);
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
