package com.ixneren.common.android.media.model;

/**
 * A frame from a content pack. posInfo places the content inside the frame image.
 */
public class Frame {
	private final String id;
	private final AssetUri iconUri;
	private final AssetUri assetUri;
	private final float[] posInfo;

	public Frame(String id, AssetUri iconUri, AssetUri assetUri, float[] posInfo) {
		this.id = id;
		this.iconUri = iconUri;
		this.assetUri = assetUri;
		this.posInfo = posInfo;
	}

	public String getId() {
		return id;
	}

	public AssetUri getIconUri() {
		return iconUri;
	}

	public AssetUri getAssetUri() {
		return assetUri;
	}
}
