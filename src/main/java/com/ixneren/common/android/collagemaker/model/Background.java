package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.android.media.model.Image;

/**
 * The collage background: a texture, a photo or a plain colour, with an outline shape and a
 * frame.
 */
public class Background {
	private String textureId;
	private Image image;
	private int color = 0xFFFFFFFF;
	private String shapeId;
	private String frameId;

	public String getTextureId() {
		return textureId;
	}

	public void setTexture(String textureId) {
		this.textureId = textureId;
		this.image = null;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
		this.textureId = null;
	}

	public int getColor() {
		return color;
	}

	/**
	 * A colour replaces the texture and the photo.
	 */
	public void setColor(int color) {
		this.color = color;
		this.textureId = null;
		this.image = null;
	}

	public String getShapeId() {
		return shapeId;
	}

	public void setShapeId(String shapeId) {
		this.shapeId = shapeId;
	}

	public String getFrameId() {
		return frameId;
	}

	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}

	@Override
	public Background clone() {
		Background copy = new Background();
		copy.textureId = textureId;
		copy.image = image == null ? null : image.clone();
		copy.color = color;
		copy.shapeId = shapeId;
		copy.frameId = frameId;
		return copy;
	}
}
