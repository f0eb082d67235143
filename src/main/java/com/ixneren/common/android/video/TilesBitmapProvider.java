/*
 * Subclasses decode the sheet. The ratio and cache key come from the constructor's tile size and
 * id, and tile rectangles come from the loaded bitmap split evenly.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

/**
 * A bitmap made of equal tiles in a row, each one frame of an animation.
 */
public abstract class TilesBitmapProvider extends CachedBitmapProvider {
	private final String id;
	private final int numberOfTiles;
	private final int tileWidth;
	private final int tileHeight;

	TilesBitmapProvider(String id, int numberOfTiles, int tileWidth, int tileHeight) {
		this.id = id;
		this.numberOfTiles = numberOfTiles;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	abstract Bitmap decode(Context context, BitmapFactory.Options options);

	public String getId() {
		return id;
	}

	public int getNumberOfTiles() {
		return numberOfTiles;
	}

	@Override
	protected Bitmap makeBitmap(Context context, int screenWidth, int screenHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning off density scaling keeps the sheet at its pixel size, so the tile edges stay on
		// even splits.
		options.inScaled = false;
		return decode(context, options);
	}

	@Override
	public float getWidthToHeightRatio(Context context) {
		// Taken from the declared tile size, so the ratio is known before loading.
		return (float) tileWidth / tileHeight;
	}

	@Override
	public String getCacheKey() {
		return "tiles-" + id;
	}

	/**
	 * The area of the given tile in the loaded bitmap.
	 */
	Rect getTileRect(int tile) {
		// Needs a loaded bitmap. Example: an 800-wide sheet of 8 tiles gives tile 3 the range 300
		// to 400.
		int w = bitmap.getWidth() / numberOfTiles;
		return new Rect(tile * w, 0, (tile + 1) * w, bitmap.getHeight());
	}
}
