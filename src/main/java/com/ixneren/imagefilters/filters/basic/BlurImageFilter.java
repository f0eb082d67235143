package com.ixneren.imagefilters.filters.basic;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.imagefilters.ImageFilter;
import com.ixneren.imagefilters.ImageFilterException;

/**
 * Blurs a copy of the bitmap with repeated box blurs (close to a Gaussian blur).
 */
public class BlurImageFilter extends ImageFilter<BlurImageFilter.BlurParams> {
	public static class BlurParams {
		/** The blur radius in pixels. */
		public int radius = 12;
		/** How many box blur passes run. */
		public int passes = 3;
	}

	@Override
	public Result apply(Context context, Bitmap bitmap, BlurParams params) throws ImageFilterException {
		if (bitmap.isRecycled()) {
			throw new ImageFilterException("The bitmap is recycled");
		}
		if (params == null) {
			params = new BlurParams();
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		int[] buffer = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < params.passes; i++) {
			boxBlur(pixels, buffer, width, height, params.radius, 1, width);
			boxBlur(buffer, pixels, height, width, params.radius, width, 1);
		}
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return new Result(blurred);
	}

	/**
	 * Averages each pixel with its neighbours up to radius along lines of the given length; step
	 * goes along a line and lineStep from one line to the next.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			long a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int c = in[start + clamp(i, length) * step];
				a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
			}
			for (int i = 0; i < length; i++) {
				out[start + i * step] = (int) (a / window) << 24 | (int) (r / window) << 16
						| (int) (g / window) << 8 | (int) (b / window);
				int add = in[start + clamp(i + radius + 1, length) * step];
				int remove = in[start + clamp(i - radius, length) * step];
				a += (add >>> 24) - (remove >>> 24);
				r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				b += (add & 0xff) - (remove & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : i >= length ? length - 1 : i;
	}
}
