package com.ixneren.common.android.image;

/**
 * A photo or video on the device.
 */
public interface MediaInfo {
	enum MediaType {
		IMAGE, VIDEO
	}
}
