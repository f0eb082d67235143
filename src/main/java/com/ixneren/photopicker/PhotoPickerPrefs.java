package com.ixneren.photopicker;

/**
 * The photo picker's settings.
 */
public class PhotoPickerPrefs {
	/**
	 * No remote-config keys of its own: the picker shows the device's photos.
	 */
	public static String[] getRemoteConfigDefaultValues() {
		return new String[0];
	}
}
