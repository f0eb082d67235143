/*
 * Wraps a bitmap the caller already holds. The bitmap counts as loaded from the start, and loading
 * only hands it back.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A bitmap already in memory. The caller keeps owning it, so it is never recycled here.
 */
public class MemoryBitmapProvider extends BitmapProvider {
	private final Bitmap bitmap;

	public MemoryBitmapProvider(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public Bitmap loadBitmap(Context context, int screenWidth, int screenHeight) {
		return bitmap;
	}

	@Override
	public float getWidthToHeightRatio(Context context) {
		return (float) bitmap.getWidth() / bitmap.getHeight();
	}

	@Override
	public String getCacheKey() {
		// The key comes from the bitmap's identity, so two providers wrapping the same bitmap
		// share one key.
		return "memory:" + System.identityHashCode(bitmap);
	}

	@Override
	public void releaseBitmap(Context context) {
	}
}
