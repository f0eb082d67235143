package com.ixneren.common.android.photoshoot;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ixneren.common.android.notifications.NotificationRequest;

/**
 * Photoshoots for the periodic notification job: runs a detection pass on the job's thread, hands
 * what it finds to the app's listener, and returns the listener's notification for the job to post.
 */
public class PhotoshootGenerator {
	private static PhotoshootGenerator instance;

	public static synchronized PhotoshootGenerator getInstance() {
		if (instance == null) {
			instance = new PhotoshootGenerator();
		}
		return instance;
	}

	/**
	 * @return whether this app takes photoshoots, i.e. has registered a listener for them
	 */
	public boolean isDue() {
		return PhotoshootDetectorManager.getInstance().getListener() != null;
	}

	/**
	 * @return the notification for the photoshoots taken since the last pass, null if none
	 */
	public NotificationRequest generateNew(Context context, PhotoshootOptions options) {
		return generate(context, options);
	}

	/**
	 * The pass looks back in time only when it finds no new photos, and at most once a week.
	 *
	 * @return the notification for the older photoshoots found, null if none
	 */
	public NotificationRequest generateHistoric(Context context, PhotoshootOptions options) {
		return generate(context, options);
	}

	private NotificationRequest generate(Context context, PhotoshootOptions options) {
		final NotificationRequest[] request = new NotificationRequest[1];
		// Without a handler the service's result arrives on this thread, before detect returns.
		ResultReceiver receiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				request[0] = PhotoshootDetectorManager.getInstance().getNotificationRequest(resultData);
			}
		};
		PhotoshootDetectorService.detect(context, PhotoshootDetectorService.createIntent(context, receiver, options.getMaxImagesToProcess()));
		return request[0];
	}
}
