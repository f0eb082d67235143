package com.ixneren.common.android.collagemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixneren.common.android.BitmapUtil;

/**
 * Decodes image files at a given size, as stored (EXIF rotation is not applied).
 */
public class ImageDecoder {
	/**
	 * @return the image with its longer side preferredSize pixels (never enlarged), or null when
	 *         the file cannot be decoded
	 */
	public static Bitmap decode(Context context, String path, int preferredSize) {
		Point size = BitmapUtil.getImageSize(path);
		if (size.x == 0 || size.y == 0) {
			return null;
		}
		float scale = Math.min(1, preferredSize / (float) Math.max(size.x, size.y));
		int width = Math.max(1, Math.round(size.x * scale));
		int height = Math.max(1, Math.round(size.y * scale));
		Bitmap bitmap = BitmapUtil.decode(path, width, height).getBitmap();
		if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
