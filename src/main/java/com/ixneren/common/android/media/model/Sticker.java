/*
 * Describes one sticker, taken either from an Android resource id or from an AssetUri, along with
 * its natural width (read back as a width ratio), its layer, a hidden flag and a colorize mode.
 * Layer defaults to 5 and imageResId to 0.
 */
package com.ixneren.common.android.media.model;

public class Sticker {
	private int imageResId = 0;
	private String id;
	private AssetUri uri;
	private float naturalWidth;
	private int layer = 5;
	private boolean hidden;
	private String colorizeMode;


	public Sticker() {
	}


	/**
	 * Asset-based form: it leaves imageResId at 0.
	 */
	public Sticker(String id, AssetUri uri, float naturalWidth, int layer, boolean hidden, String colorizeMode) {
		this.id = id;
		this.uri = uri;
		this.naturalWidth = naturalWidth;
		this.layer = layer;
		this.hidden = hidden;
		this.colorizeMode = colorizeMode;
	}


	/**
	 * Resource-based form: it leaves uri and colorizeMode null and hidden false.
	 */
	public Sticker(int imageResId, String id, float naturalWidth, int layer) {
		this.imageResId = imageResId;
		this.id = id;
		this.naturalWidth = naturalWidth;
		this.layer = layer;
	}


	public Sticker(int imageResId, String id) {
		// Defaults to a width ratio of 0.3 and layer 5.
		this(imageResId, id, 0.3f, 5);
	}


	/**
	 * Keeps the default layer of 5.
	 */
	public Sticker(int imageResId, String id, float naturalWidth) {
		this(imageResId, id, naturalWidth, 5);
	}


	public int getImageResId() {
		return imageResId;
	}


	public AssetUri getUri() {
		return uri;
	}

	
	public String getId() {
		return id;
	}


	/**
	 * Returns naturalWidth, the value given to the constructor.
	 */
	public float getWidthRatio() {
		return naturalWidth;
	}


	public int getLayer() {
		return layer;
	}

	public boolean isHidden() {
		return hidden;
	}

}
