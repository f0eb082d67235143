/*
 * Supplies the tile sheet by decoding a drawable resource with the options it is given.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Animation tiles from a drawable resource.
 */
public class ResourceTilesBitmapProvider extends TilesBitmapProvider {
	private final int resId;

	public ResourceTilesBitmapProvider(int resId, String id, int numberOfTiles, int tileWidth, int tileHeight) {
		super(id, numberOfTiles, tileWidth, tileHeight);
		this.resId = resId;
	}

	@Override
	Bitmap decode(Context context, BitmapFactory.Options options) {
		// The options come from makeBitmap with inScaled off.
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}
}
