package com.ixneren.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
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
