package com.ixneren.common.android.media.model;

/**
 * A sticker placed on a part of a face. A null natural width lets the face part decide the size.
 */
public class FacepartSticker extends Sticker {
	private final String facepartType;

	public FacepartSticker(String id, AssetUri uri, Float naturalWidth, String colorizeMode, String facepartType) {
		super(id, uri, naturalWidth == null ? 0 : naturalWidth, 5, false, colorizeMode);
		this.facepartType = facepartType;
	}
}
