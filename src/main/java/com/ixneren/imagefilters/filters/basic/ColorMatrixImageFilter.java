/*
 * Recolours a bitmap through 20 weights, one row of five per output channel (red, green, blue,
 * alpha), each row a weighted sum of the input channels plus an offset. The static factories build
 * the weights. apply reads one pixel row at a time into a reused int array, maps each pixel and
 * writes the row back, so working memory stays at one row.
 */
package com.ixneren.imagefilters.filters.basic;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.imagefilters.ImageFilter;
import com.ixneren.imagefilters.ImageFilterException;

/**
 * Maps each pixel's colour through a 4x5 colour matrix (as android.graphics.ColorMatrix), in
 * place; the bitmap must be mutable.
 */
public class ColorMatrixImageFilter extends ImageFilter<Void> {
	private final float[] matrix;

	private ColorMatrixImageFilter(float[] matrix) {
		this.matrix = matrix;
	}

	/** 0 gives grey, 1 leaves the colours, more makes them stronger. */
	public static ColorMatrixImageFilter saturation(float s) {
		// Luminance weights are scaled by 1-s. For example, s=0 gives every channel
		// 0.213r+0.715g+0.072b, one grey, while s=2.2 makes the off-diagonal weights negative,
		// pushing the channels apart.
		float r = 0.213f * (1 - s), g = 0.715f * (1 - s), b = 0.072f * (1 - s);
		return new ColorMatrixImageFilter(new float[]{
				r + s, g, b, 0, 0,
				r, g + s, b, 0, 0,
				r, g, b + s, 0, 0,
				0, 0, 0, 1, 0});
	}

	/** Scales the colours around the middle grey by contrast, then adds brightness (0..255). */
	public static ColorMatrixImageFilter brightnessContrast(float brightness, float contrast) {
		// The offset keeps mid-grey anchored. With contrast 1.25 and brightness 15, the offset is
		// -17, so 128 becomes 143 and 0 becomes -17, clamped to 0.
		float offset = 128 * (1 - contrast) + brightness;
		return new ColorMatrixImageFilter(new float[]{
				contrast, 0, 0, 0, offset,
				0, contrast, 0, 0, offset,
				0, 0, contrast, 0, offset,
				0, 0, 0, 1, 0});
	}

	public static ColorMatrixImageFilter sepia() {
		return new ColorMatrixImageFilter(new float[]{
				0.393f, 0.769f, 0.189f, 0, 0,
				0.349f, 0.686f, 0.168f, 0, 0,
				0.272f, 0.534f, 0.131f, 0, 0,
				0, 0, 0, 1, 0});
	}

	@Override
	public Result apply(Context context, Bitmap bitmap, Void params) throws ImageFilterException {
		// setPixels fails on an immutable bitmap, so this check turns that case into an
		// ImageFilterException before any row changes.
		if (bitmap.isRecycled() || !bitmap.isMutable()) {
			throw new ImageFilterException("The bitmap can't be filtered in place");
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				row[x] = map(row[x]);
			}
			bitmap.setPixels(row, 0, width, 0, y, width, 1);
		}
		return new Result(bitmap);
	}

	private int map(int color) {
		// Alpha is read with >>> so that 0xFF stays 255 instead of turning negative.
		float a = color >>> 24, r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
		int[] out = new int[4];
		for (int i = 0; i < 4; i++) {
			float[] m = matrix;
			int k = i * 5;
			float v = m[k] * r + m[k + 1] * g + m[k + 2] * b + m[k + 3] * a + m[k + 4];
			// Each sum is rounded and clamped to 0..255 so it fits its byte; out holds r, g, b, a
			// and is repacked as ARGB below.
			out[i] = Math.max(0, Math.min(255, Math.round(v)));
		}
		return (out[3] << 24) | (out[0] << 16) | (out[1] << 8) | out[2];
	}
}
