package com.ixneren.video.rendering;

/**
 * The quality a slideshow video is rendered in, stored by its code.
 */
public enum VideoQuality {
	STANDARD_QUALITY("sq");

	private final String code;

	VideoQuality(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public static VideoQuality fromCode(String code) {
		for (VideoQuality quality : values()) {
			if (quality.code.equals(code)) {
				return quality;
			}
		}
		return STANDARD_QUALITY;
	}
}
