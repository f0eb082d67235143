package com.ixneren.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public enum FormatType {
		MM_SS
	}

	/**
	 * Formats a duration in milliseconds, e.g. "01:05" for 65000 in MM_SS.
	 */
	public static String formatDuration(Locale locale, long durationMs, FormatType formatType) {
		long seconds = durationMs / 1000;
		return String.format(locale, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Formats a longer duration in milliseconds as days and hours, e.g. "3d 4h"; hours and minutes
	 * ("4h 10m") when it is shorter than a day.
	 */
	public static String formatDuration(Locale locale, long durationMs) {
		long minutes = Math.max(0, durationMs) / 60000;
		long hours = minutes / 60;
		if (hours >= 24) {
			return String.format(locale, "%dd %dh", hours / 24, hours % 24);
		}
		return String.format(locale, "%dh %dm", hours, minutes % 60);
	}

	/**
	 * The moment the given number of days before now.
	 */
	public static Date daysAgo(int days) {
		return new Date(System.currentTimeMillis() - days * 24L * 3600000L);
	}

	/**
	 * Parses a date such as "Dec 24, 2016" in the given locale; null when the text is not such a
	 * date.
	 */
	public static Date parseDate(String text, Locale locale) {
		try {
			return new SimpleDateFormat("MMM d, yyyy", locale).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
