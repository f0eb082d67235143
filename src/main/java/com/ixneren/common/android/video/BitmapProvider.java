package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Supplies the bitmap of objects in an AnimatedMovieScript. One provider may back several
 * objects; the player loads it once before playing and releases it when it stops.
 */
public abstract class BitmapProvider {
	/**
	 * The loaded bitmap, or null while there is none.
	 */
	public abstract Bitmap getBitmap();

	public abstract boolean isLoaded();

	/**
	 * Loads the bitmap for a movie frame of about screenWidth x screenHeight pixels and returns it.
	 */
	public abstract Bitmap loadBitmap(Context context, int screenWidth, int screenHeight);

	public abstract float getWidthToHeightRatio(Context context);

	/**
	 * Unique for each bitmap a script shows.
	 */
	public abstract String getCacheKey();

	public abstract void releaseBitmap(Context context);
}
