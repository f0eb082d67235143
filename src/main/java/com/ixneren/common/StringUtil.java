package com.ixneren.common;

public class StringUtil {
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Equal strings, or both null.
	 */
	public static boolean safeEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
