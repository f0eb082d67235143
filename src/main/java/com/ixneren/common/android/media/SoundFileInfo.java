package com.ixneren.common.android.media;

/**
 * A sound file picked for import: where it was copied, its name and its length.
 */
public class SoundFileInfo {
	private final String path;
	private final String name;
	private final int lengthMillis;

	public SoundFileInfo(String path, String name, int lengthMillis) {
		this.path = path;
		this.name = name;
		this.lengthMillis = lengthMillis;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public int getLengthMillis() {
		return lengthMillis;
	}
}
