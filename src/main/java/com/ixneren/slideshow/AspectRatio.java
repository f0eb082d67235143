package com.ixneren.slideshow;

/**
 * The frame shapes a slideshow can have.
 */
public enum AspectRatio {
	SQUARE("1:1", 1f), LANDSCAPE("16:9", 16f / 9f), PORTRAIT("9:16", 9f / 16f), CLASSIC("4:3", 4f / 3f);

	private final String id;
	private final float ratio;

	AspectRatio(String id, float ratio) {
		this.id = id;
		this.ratio = ratio;
	}

	/**
	 * The shape with the given id; SQUARE for an unknown or null id.
	 */
	public static AspectRatio fromId(String id) {
		for (AspectRatio aspectRatio : values()) {
			if (aspectRatio.id.equals(id)) {
				return aspectRatio;
			}
		}
		return SQUARE;
	}

	public String getId() {
		return id;
	}

	/**
	 * Width to height.
	 */
	public float getRatio() {
		return ratio;
	}
}
