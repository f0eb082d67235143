package com.ixneren.common;

import java.io.File;

public class FileUtil {
	/**
	 * Joins path parts with the file separator.
	 */
	public static String joinPath(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != File.separatorChar) {
				sb.append(File.separatorChar);
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
