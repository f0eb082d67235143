package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A bitmap that the provider makes on the first load and keeps until it is released, when it is
 * recycled.
 */
public abstract class CachedBitmapProvider extends BitmapProvider {
	Bitmap bitmap;

	/**
	 * Makes the bitmap for a movie frame of about screenWidth x screenHeight pixels.
	 */
	protected abstract Bitmap makeBitmap(Context context, int screenWidth, int screenHeight);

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
			bitmap = makeBitmap(context, screenWidth, screenHeight);
		}
		return bitmap;
	}

	@Override
	public void releaseBitmap(Context context) {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
