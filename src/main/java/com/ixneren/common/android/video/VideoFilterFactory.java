package com.ixneren.common.android.video;

import com.ixneren.imagefilters.FilterType;
import com.ixneren.imagefilters.ImageFilter;

/**
 * Applies a photo filter, by its id (a FilterType name), to a video object.
 */
public class VideoFilterFactory {
	public static void applyFilter(GlScriptVideoObject object, String filterId) {
		FilterType type;
		try {
			type = FilterType.valueOf(filterId);
		} catch (IllegalArgumentException e) {
			return;
		}
		if (type != FilterType.NONE) {
			object.setImageFilter(ImageFilter.forType(type));
		}
	}
}
