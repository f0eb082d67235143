/*
 * Keeps an in-memory list of notification records, each a type and a time in milliseconds, and
 * persists it as one string in private preferences. getInstance builds one shared store from the
 * application context. The constructor parses the stored string and, when nothing parses, saves
 * the seeded record at once. add changes only memory, so callers must call save to persist.
 * getRecords hands out a copy, so callers can't change the stored list.
 */
package com.ixneren.photosuite.jobs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications the periodic job has posted, oldest first, kept in the preferences. A fresh
 * store starts with a dummy non-date content pack record at the time of the first run.
 */
public class NotificationStore {
	private static final String prefsName = "notification_store";
	private static final String recordsKey = "records";
	private static NotificationStore instance;

	private final List<NotificationRecord> records = new ArrayList<>();

	public static class NotificationRecord {
		private final NotificationType type;
		private final long timeMillis;

		NotificationRecord(NotificationType type, long timeMillis) {
			this.type = type;
			this.timeMillis = timeMillis;
		}

		public NotificationType getType() {
			return type;
		}

		public long getTimeMillis() {
			return timeMillis;
		}
	}

	private NotificationStore(Context context) {
		String stored = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(recordsKey, "");
		// Records are stored as name:millis joined by commas. Splitting at the last colon keeps a
		// name that holds a colon whole. A part with no colon or no name (separator -1 or 0),
		// including the single empty part of an empty store, is skipped.
		for (String record : stored.split(",")) {
			int separator = record.lastIndexOf(':');
			if (separator > 0) {
				records.add(new NotificationRecord(NotificationType.fromName(record.substring(0, separator)), Long.parseLong(record.substring(separator + 1))));
			}
		}
		if (records.isEmpty()) {
			records.add(new NotificationRecord(NotificationType.fromName("NON_DATE_CONTENT_PACK"), System.currentTimeMillis()));
			save(context);
		}
	}

	public static synchronized NotificationStore getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the shared instance holds no activity.
			instance = new NotificationStore(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized List<NotificationRecord> getRecords() {
		return new ArrayList<>(records);
	}

	public synchronized void add(NotificationType type, long timeMillis) {
		records.add(new NotificationRecord(type, timeMillis));
	}

	public synchronized void save(Context context) {
		StringBuilder stored = new StringBuilder();
		for (NotificationRecord record : records) {
			if (stored.length() > 0) {
				stored.append(',');
			}
			// Example: records A at 5 and B at 9 are written as A:5,B:9, which the constructor
			// reads back in the same order.
			stored.append(record.getType().getName()).append(':').append(record.getTimeMillis());
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		// commit writes synchronously before save returns.
		editor.putString(recordsKey, stored.toString()).commit();
	}
}
