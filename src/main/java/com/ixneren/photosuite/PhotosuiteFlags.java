package com.ixneren.photosuite;

/**
 * Build-time switches of the photo suite apps.
 */
public class PhotosuiteFlags {
	/**
	 * Instagram as a photo source is switched off in this build.
	 */
	public static boolean isInstagramEnabled() {
		return false;
	}
}
