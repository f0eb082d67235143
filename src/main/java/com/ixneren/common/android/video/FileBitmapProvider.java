package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixneren.common.android.BitmapUtil;

/**
 * An image file, decoded as stored: its EXIF rotation is not applied, the script rotates it.
 */
public class FileBitmapProvider extends BitmapProvider {
	private final String path;
	private Bitmap bitmap;

	public FileBitmapProvider(String path) {
		this.path = path;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public boolean isLoaded() {
		return bitmap != null;
	}

	@Override
	public Bitmap loadBitmap(Context context, int screenWidth, int screenHeight) {
		if (bitmap == null) {
			bitmap = BitmapUtil.decode(path, screenWidth / 2, screenHeight / 2).getBitmap();
		}
		return bitmap;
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

	@Override
	public void releaseBitmap(Context context) {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
