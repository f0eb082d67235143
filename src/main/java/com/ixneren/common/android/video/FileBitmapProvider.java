package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixneren.common.android.BitmapUtil;

/**
 * An image file, decoded as stored: its EXIF rotation is not applied, the script rotates it.
 */
public class FileBitmapProvider extends CachedBitmapProvider {
	private final String path;

	public FileBitmapProvider(String path) {
		this.path = path;
	}

	@Override
	protected Bitmap makeBitmap(Context context, int screenWidth, int screenHeight) {
		return BitmapUtil.decode(path, screenWidth / 2, screenHeight / 2).getBitmap();
	}

	/**
	 * Read from the file's header when the bitmap is not loaded; 1 when the file cannot be read.
	 */
	@Override
	public float getWidthToHeightRatio(Context context) {
		if (bitmap != null) {
			return (float) bitmap.getWidth() / bitmap.getHeight();
		}
		Point size = BitmapUtil.getImageSize(path);
		return size.x > 0 && size.y > 0 ? (float) size.x / size.y : 1;
	}

	@Override
	public String getCacheKey() {
		return "file:" + path;
	}
}
