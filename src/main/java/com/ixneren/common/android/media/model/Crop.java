/*
 * Holds how an image is cropped: a clip path plus the image's center, scale and rotation, stored
 * under short Gson names for JSON. The path is kept as a string for serialization and parsed into
 * a GeneralPath only on demand. The parsed result is cached in a transient field that Gson skips.
 */
package com.ixneren.common.android.media.model;

import com.google.gson.annotations.SerializedName;
import com.ixneren.common.android.GeneralPath;

public class Crop {
	@SerializedName("cx") private float imageCenterX;
	@SerializedName("cy") private float imageCenterY;
	@SerializedName("scale") private float imageScale;
	@SerializedName("rotate") private float imageRotate;
	@SerializedName("path") private String serializedPath;

	private transient GeneralPath generalPath;

	public Crop() {
		//for json serialization
	}

	public Crop(String serializedPath, float imageCenterX, float imageCenterY, float imageScale, float imageRotate) {
		this.serializedPath = serializedPath;
		this.imageCenterX = imageCenterX;
		this.imageCenterY = imageCenterY;
		this.imageScale = imageScale;
		this.imageRotate = imageRotate;
	}


	public Crop(GeneralPath path, float imageCenterX, float imageCenterY, float imageScale, float imageRotate) {
		this(path.toString(), imageCenterX, imageCenterY, imageScale, imageRotate);
		this.generalPath = path;
	}

	public String getSerializedPath() {
		return serializedPath;
	}

	/**
	 * Parses serializedPath on the first call and returns the cached object afterwards; a null
	 * string yields null.
	 */
	public GeneralPath getGeneralPath() {
		if (serializedPath==null) {
			return null;
		}

		if (generalPath!=null) {
			return generalPath;
		}

		generalPath = GeneralPath.fromString(serializedPath);
		return generalPath;
	}

	public float getImageScale() {
		return imageScale;
	}

	public float getImageCenterX() {
		return imageCenterX;
	}

	public float getImageCenterY() {
		return imageCenterY;
	}

	public float getImageRotate() {
		return imageRotate;
	}

	@Override
	public Crop clone() {
		// Only the string is copied, so the clone parses its own GeneralPath when first asked.
		return new Crop(serializedPath, imageCenterX, imageCenterY, imageScale, imageRotate);
	}


	@Override
	public boolean equals(Object o) {
		Crop other = (Crop)o;
		// Compares the path text and the four floats exactly; the cached GeneralPath plays no
		// part.
		return serializedPath.equals(other.serializedPath) &&
				imageCenterX == other.imageCenterX &&
				imageCenterY == other.imageCenterY &&
				imageScale == other.imageScale &&
				imageRotate == other.imageRotate;


	}
}
