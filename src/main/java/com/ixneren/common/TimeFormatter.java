package com.ixneren.common;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Readable times and durations, for logs.
 */
public class TimeFormatter {
	public static String formatDateTime(long timeMillis) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(timeMillis));
	}

	/**
	 * @return the duration as days, hours, minutes and seconds, e.g. "7d 02:05:09"
	 */
	public static String formatDuration(Locale locale, long durationMillis) {
		long days = TimeUnit.MILLISECONDS.toDays(durationMillis);
		long hours = TimeUnit.MILLISECONDS.toHours(durationMillis) % 24;
		long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis) % 60;
		long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis) % 60;
		return String.format(locale, "%dd %02d:%02d:%02d", days, hours, minutes, seconds);
	}
}
