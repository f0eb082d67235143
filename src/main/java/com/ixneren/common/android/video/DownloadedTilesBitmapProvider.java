/*
 * Gives TilesBitmapProvider its pixels from a downloaded asset: the constructor passes the id,
 * tile count and tile size up, and decode reads the file that Files maps the asset URI to.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixneren.common.android.Files;
import com.ixneren.common.android.media.model.AssetUri;

/**
 * Animation tiles from a downloaded file.
 */
public class DownloadedTilesBitmapProvider extends TilesBitmapProvider {
	private final AssetUri assetUri;

	public DownloadedTilesBitmapProvider(AssetUri assetUri, String id, int numberOfTiles, int tileWidth, int tileHeight) {
		super(id, numberOfTiles, tileWidth, tileHeight);
		this.assetUri = assetUri;
	}

	@Override
	Bitmap decode(Context context, BitmapFactory.Options options) {
		// BitmapFactory.decodeFile returns null when the file is missing or can't be decoded; the
		// options are passed on as given.
		return BitmapFactory.decodeFile(Files.getAssetPath(context, assetUri), options);
	}
}
