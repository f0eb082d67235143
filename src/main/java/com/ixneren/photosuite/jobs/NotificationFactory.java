/*
 * Turns a NotificationRequest into a posted notification on the "default" channel. The type name's
 * suffix decides which user setting gates the post and which notification id it uses. Photoshoot
 * and content-pack types each reuse one fixed id, so a newer notification of the same kind
 * replaces the older one, and all other types share a third id.
 */
package com.ixneren.photosuite.jobs;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.ixneren.common.android.notifications.NotificationIdType;
import com.ixneren.common.android.notifications.NotificationRequest;
import com.ixneren.common.android.photoshoot.PhotoshootPrefs;
import com.ixneren.content.packs.ContentPacksPrefs;
import com.ixneren.photosuite.lib.R;

/**
 * Posts the periodic job's notifications, unless the user turned that kind off.
 */
public class NotificationFactory {
	private static final NotificationFactory instance = new NotificationFactory();
	private static final int contentPackNotificationId = 35702;
	private static final int extraNotificationId = 35703;

	public static NotificationFactory getInstance() {
		return instance;
	}

	/**
	 * @param force post even if the user turned this kind of notification off
	 * @return the time the notification was handled
	 */
	public long create(Context context, NotificationType type, NotificationRequest request, boolean force) {
		String name = type.getName();
		boolean isPhotoshoot = name.endsWith("_PHOTOSHOOT");
		boolean isContentPack = name.endsWith("_CONTENT_PACK");
		// Types with neither suffix are always enabled. A name ending _CONTENT_PACK is gated by
		// isShowNewPacks, and one ending _PHOTOSHOOT by the photoshoot setting.
		boolean enabled = isPhotoshoot ? PhotoshootPrefs.getInstance(context).isNotificationsEnabled()
				: !isContentPack || ContentPacksPrefs.getInstance(context).isShowNewPacks();
		if (force || enabled) {
			// Request code 0 with FLAG_UPDATE_CURRENT makes each post update the extras of one
			// shared PendingIntent for this activity intent.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
					.setContentTitle(request.getTitle())
					.setContentText(request.getSubtitle())
					.setSmallIcon(R.drawable.ic_notification)
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, 0, request.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			if (request.getImagePath() != null) {
				builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(BitmapFactory.decodeFile(request.getImagePath())));
			}
			int id = isPhotoshoot ? NotificationIdType.TYPE_PHOTOSHOOT.getNotificationId() : isContentPack ? contentPackNotificationId : extraNotificationId;
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(id, builder.build());
		}
		// The time is returned even when the setting blocked the post, so callers can record the
		// request as handled either way.
		return System.currentTimeMillis();
	}
}
