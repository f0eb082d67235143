/*
 * Holds the data to animate a sticker from a strip of equal tiles: tile count and size, cycle
 * length, mode and frame lists. It also holds a second set of the same values for the preview
 * icon. It only stores values; getAnimationMode parses the stored mode name on each call.
 */
package com.ixneren.common.android.media.model;

/**
 * A sticker whose image is a strip of tiles played as an animation. The preview values animate
 * its icon.
 */
public class AnimatedSticker extends Sticker {
	public enum AnimationMode {
		ROUND_TRIP, ROUND_TRIP_ONCE, LOOP, VARYING_DURATION_LOOP, ONCE, RANDOM_ACCESS, RANDOM_ACCESS_LOOP
	}

	private final int numberOfTiles;
	private final int tileWidth;
	private final int tileHeight;
	private final int cycleDurationMs;
	/**
	 * Kept as the name of an AnimationMode constant; getAnimationMode converts it.
	 */
	private final String animationModeId;
	private final int thumbnail;
	private final int[] frames;
	private final int[] frameDurations;
	private final AssetUri iconUri;
	/**
	 * These preview fields mirror the fields above for the icon; this class has no getters for
	 * them.
	 */
	private final int previewNumberOfTiles;
	private final int previewTileWidth;
	private final int previewTileHeight;
	private final int previewCycleDurationMs;
	private final String previewAnimationModeId;
	private final int[] previewFrames;
	private final int[] previewFrameDurations;
	private final boolean gif;

	public AnimatedSticker(String id, AssetUri uri, float naturalWidth, String colorizeMode, int numberOfTiles,
						   int tileWidth, int tileHeight, int cycleDurationMs, String animationModeId, int thumbnail,
						   int[] frames, int[] frameDurations, AssetUri iconUri, int previewNumberOfTiles,
						   int previewTileWidth, int previewTileHeight, int previewCycleDurationMs,
						   String previewAnimationModeId, int[] previewFrames, int[] previewFrameDurations,
						   boolean hidden, boolean gif) {
		super(id, uri, naturalWidth, 5, hidden, colorizeMode);
		this.numberOfTiles = numberOfTiles;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.cycleDurationMs = cycleDurationMs;
		this.animationModeId = animationModeId;
		this.thumbnail = thumbnail;
		// Arrays are stored as passed, not copied.
		this.frames = frames;
		this.frameDurations = frameDurations;
		this.iconUri = iconUri;
		this.previewNumberOfTiles = previewNumberOfTiles;
		this.previewTileWidth = previewTileWidth;
		this.previewTileHeight = previewTileHeight;
		this.previewCycleDurationMs = previewCycleDurationMs;
		this.previewAnimationModeId = previewAnimationModeId;
		this.previewFrames = previewFrames;
		this.previewFrameDurations = previewFrameDurations;
		this.gif = gif;
	}

	/**
	 * The animation mode.
	 */
	public AnimationMode getAnimationMode() {
		// valueOf needs the exact constant name, case included; an unknown name throws
		// IllegalArgumentException, and a null one throws NullPointerException.
		return AnimationMode.valueOf(animationModeId);
	}

	/**
	 * The duration of one cycle in milliseconds.
	 */
	public int getCycleDurationMs() {
		return cycleDurationMs;
	}

	/**
	 * The duration of each frame, for VARYING_DURATION_LOOP.
	 */
	public int[] getFrameDurations() {
		// Returns the stored array itself, so a change made by the caller changes the sticker.
		return frameDurations;
	}

	/**
	 * The tiles to play, in order, for the random access modes.
	 */
	public int[] getFrames() {
		return frames;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getNumberOfTiles() {
		return numberOfTiles;
	}
}
