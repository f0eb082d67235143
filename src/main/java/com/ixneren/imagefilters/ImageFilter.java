/*
 * Defines the common shape of image filters and picks a concrete colour-matrix filter for each
 * palette choice; callers get a filter from forType, call apply, and read the output bitmap from
 * the Result.
 */
package com.ixneren.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.imagefilters.filters.basic.ColorMatrixImageFilter;

/**
 * An image filter with parameters of type P (null for the defaults).
 */
public abstract class ImageFilter<P> {
	public static class Result {
		private final Bitmap bitmap;

		public Result(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	/**
	 * NONE falls to the default branch: saturation 1 makes every weight zero except the diagonal,
	 * so the colours stay unchanged.
	 */
	public static ImageFilter<Void> forType(FilterType type) {
		switch (type) {
			case BLACK_AND_WHITE:
				return ColorMatrixImageFilter.saturation(0);
			case BRIGHTNESS_CONTRAST:
				return ColorMatrixImageFilter.brightnessContrast(15, 1.25f);
			case COLOR_TINT:
				return ColorMatrixImageFilter.sepia();
			case POP_ART:
				return ColorMatrixImageFilter.saturation(2.2f);
			default:
				return ColorMatrixImageFilter.saturation(1);
		}
	}

	public abstract Result apply(Context context, Bitmap bitmap, P params) throws ImageFilterException;
}
