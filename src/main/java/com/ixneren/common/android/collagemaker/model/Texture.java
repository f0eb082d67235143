package com.ixneren.common.android.collagemaker.model;

/**
 * A tiled background image. naturalWidth is the width of one tile as a share of the collage
 * width; 0 draws a tile at its own pixel size.
 */
public class Texture {
	private String id;
	private int imageResId;
	private float naturalWidth;
	private boolean hidden;

	public Texture(String id, int imageResId) {
		this(id, imageResId, 0.25f);
	}

	public Texture(String id, int imageResId, float naturalWidth) {
		this.id = id;
		this.imageResId = imageResId;
		this.naturalWidth = naturalWidth;
	}

	/**
	 * A texture from a content pack, loaded by file path.
	 */
	public Texture(String id, float naturalWidth, boolean hidden) {
		this.id = id;
		this.naturalWidth = naturalWidth;
		this.hidden = hidden;
	}

	public String getId() {
		return id;
	}

	public int getImageResId() {
		return imageResId;
	}

	public float getNaturalWidth() {
		return naturalWidth;
	}

	public boolean isHidden() {
		return hidden;
	}
}
