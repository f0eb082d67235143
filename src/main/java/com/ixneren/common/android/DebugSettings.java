package com.ixneren.common.android;

/**
 * Switches for debugging, off in normal runs; a system property turns one on.
 */
public class DebugSettings {
	public static class Slideshow {
		/**
		 * Whether rendering leaves its temporary files in place (system property
		 * "ixneren.debug.keepTempFiles").
		 */
		public static boolean keepTempFiles() {
			return Boolean.getBoolean("ixneren.debug.keepTempFiles");
		}
	}
}
