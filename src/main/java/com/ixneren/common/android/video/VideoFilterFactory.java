package com.ixneren.common.android.video;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Applies a photo filter, by id, to a video object.
 */
public class VideoFilterFactory {
	public static void a(GlScriptVideoObject object, String filterId) {
		ColorMatrix matrix = new ColorMatrix();
		if (filterId.contains("bw") || filterId.contains("gray") || filterId.contains("mono")) {
			matrix.setSaturation(0);
		} else if (filterId.contains("sepia")) {
			matrix.setSaturation(0);
			ColorMatrix tint = new ColorMatrix();
			tint.setScale(1f, 0.95f, 0.82f, 1f);
			matrix.postConcat(tint);
		} else {
			return;
		}
		object.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
}
