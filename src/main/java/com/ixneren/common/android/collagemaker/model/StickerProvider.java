package com.ixneren.common.android.collagemaker.model;

import android.content.Context;

import com.ixneren.common.android.media.model.AssetUri;

public interface StickerProvider {
	/**
	 * @return the sticker's asset, or null if it is not installed
	 */
	AssetUri getStickerUri(Context context, String stickerId);
}
