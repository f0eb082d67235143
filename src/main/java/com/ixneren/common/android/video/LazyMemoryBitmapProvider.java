package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A bitmap in memory that its owner may still be making: the loader is asked each time, and the
 * bitmap counts as loaded once it returns one. The owner keeps the bitmap, so it is never
 * recycled here.
 */
public class LazyMemoryBitmapProvider extends BitmapProvider {
	public interface BitmapLoader {
		/**
		 * The bitmap, or null while it is not ready.
		 */
		Bitmap loadBitmap();
	}

	private final BitmapLoader loader;

	public LazyMemoryBitmapProvider(BitmapLoader loader) {
		this.loader = loader;
	}

	@Override
	public Bitmap getBitmap() {
		return loader.loadBitmap();
	}

	@Override
	public boolean isLoaded() {
		return getBitmap() != null;
	}

	@Override
	public Bitmap loadBitmap(Context context, int screenWidth, int screenHeight) {
		return getBitmap();
	}

	/**
	 * 1 while the bitmap is not ready.
	 */
	@Override
	public float getWidthToHeightRatio(Context context) {
		Bitmap bitmap = getBitmap();
		return bitmap != null ? (float) bitmap.getWidth() / bitmap.getHeight() : 1;
	}

	@Override
	public String getCacheKey() {
		return "lazy:" + System.identityHashCode(this);
	}

	@Override
	public void releaseBitmap(Context context) {
	}
}
