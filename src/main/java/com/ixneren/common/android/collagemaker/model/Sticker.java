package com.ixneren.common.android.collagemaker.model;

public class Sticker {
	private int imageResId = 0;
	private String id;
	private float naturalWidth;
	private int layer = 5;


	public Sticker() {
	}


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


	public Sticker(int imageResId, String id, float naturalWidth) {
		this(imageResId, id, naturalWidth, 5);
	}


	public int getImageResId() {
		return imageResId;
	}

	
	public String getId() {
		return id;
	}


	/**
	 * Returns naturalWidth, the value given to the constructor or 0.3 by default.
	 */
	public float getWidthRatio() {
		return naturalWidth;
	}


	public int getLayer() {
		return layer;
	}

}
