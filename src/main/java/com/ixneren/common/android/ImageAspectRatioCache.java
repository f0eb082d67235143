package com.ixneren.common.android;

import android.graphics.Point;

import java.util.HashMap;
import java.util.Map;

/**
 * Width to height ratios of image files, read once per path.
 */
public class ImageAspectRatioCache {
	private static final Map<String, Float> ratios = new HashMap<String, Float>();

	/**
	 * @return the ratio, or 1 when the file's size can't be read
	 */
	public static synchronized float getAspectRatio(String path) {
		Float ratio = ratios.get(path);
		if (ratio == null) {
			Point size = BitmapUtil.getImageSize(path);
			if (size == null || size.y <= 0) {
				return 1;
			}
			ratio = size.x / (float) size.y;
			ratios.put(path, ratio);
		}
		return ratio;
	}
}
