package com.ixneren.common.android.photoshoot;

import com.ixneren.common.android.notifications.NotificationRequest;

import java.util.List;

/**
 * Told of the photoshoots found on the device; returns the notification to post, or null.
 */
public interface PhotoshootListener {
	NotificationRequest onPhotoshootsDetected(List<Photoshoot> photoshoots, boolean basedOnOldMedia, boolean didFindImages);
}
