package com.ixneren.photosuite.drawer;

/**
 * The navigation drawer shared by the maker's apps.
 */
public class PhotoSuiteDrawer {
	/**
	 * No remote-config keys of its own.
	 */
	public static String[] getRemoteConfigDefaultValues() {
		return new String[0];
	}
}
