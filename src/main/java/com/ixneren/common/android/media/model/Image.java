/*
 * Describes one photo, sticker or text item placed in a collage: its source and optional filtered
 * file, position and width as ratios, rotation, mirroring, border, corner rounding, tags, stacking
 * layer, crop, filter and video playback settings. Float setters and the explicit constructor pass
 * values through sanitizeFloat, so NaN or infinity falls back to a default instead of being
 * stored. clone builds a copy through that sanitizing constructor and then copies the remaining
 * fields, giving the copy its own tag list and crop.
 */
package com.ixneren.common.android.media.model;

import android.graphics.PointF;

import com.ixneren.common.ObjectUtil;
import com.ixneren.common.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An image in a collage
 *
 */
public class Image {
	/**
	 * Values for type; the code here only stores and compares it.
	 */
	public static final int TYPE_PHOTO = 0;
	public static final int TYPE_STICKER = 1;
	public static final int TYPE_TEXT = 2;


	private int type;
	private String filePath;
	/**
	 * The content item a sticker came from, or null.
	 */
	private String contentItemId;
	/**
	 * Null means no filtered file exists, and getEffectivePath then falls back to filePath.
	 */
	private String filteredPath = null;

	/**
	 * Starts empty rather than null because equals calls extraProperties.equals directly.
	 */
	private String extraProperties = "";

	private boolean isWidthRatioManual;
	/**
	 * Fallbacks for a NaN or infinite value: 0.5 for each center ratio, 0.6 for the width in the
	 * constructor but 0.5 in setWidthRatio, and 0 for rotation.
	 */
	private float centerXRatio;
	private float centerYRatio;
	private float widthRatio;
	private float rotate; //in degrees
	private float naturalRotate;
	private boolean isMirrored;
	/**
	 * Becomes true only through setRotate(float, true) or clone; no setter here sets it back to
	 * false.
	 */
	private boolean movedManually;

	private Float borderWidthRatio = null;
	private Integer borderColor = null;
	/**
	 * Null follows the collage's round corner factor.
	 */
	private Float roundCornerFactor = null;

	private List<String> tags = new ArrayList<String>();

	/**
	 * Constructors that take a layer replace this default; only the no-argument constructor keeps
	 * 5.
	 */
	private int layer = 5;

	private Crop crop = null;

	private String filterId = null;

	// For a video: where it starts, how fast it plays and how loud.
	private int videoOffsetMs = 0;
	private float videoSpeedFactor = 1f;
	private float videoVolume = 1f;

	public Image() {
	}

	/**
	 * Example: centerXRatio NaN is stored as 0.5 and widthRatio positive infinity as 0.6; finite
	 * values are kept unchanged with no range clamp.
	 */
	public Image(int type, String filePath, String contentItemId, float centerXRatio, float centerYRatio, float widthRatio, boolean isWidthRatioManual, float rotate, int layer) {
		this.type = type;
		this.filePath = filePath;
		this.contentItemId = contentItemId;
		this.centerXRatio = sanitizeFloat(centerXRatio, 0.5f);
		this.centerYRatio = sanitizeFloat(centerYRatio, 0.5f);
		this.widthRatio = sanitizeFloat(widthRatio, 0.6f);
		this.isWidthRatioManual = isWidthRatioManual;
		this.rotate = sanitizeFloat(rotate, 0.0f);
		this.layer = layer;
	}

	public Image(int type, String filePath, float centerXRatio, float centerYRatio, float widthRatio, boolean isWidthRatioManual, float rotate, int layer) {
		this(type, filePath, null, centerXRatio, centerYRatio, widthRatio, isWidthRatioManual, rotate, layer);
	}

	/**
	 * Places the image at random: each center ratio within 0.2 to 0.8, the width ratio within 0.2
	 * to 0.5 and rotation within -45 to 45 degrees, each mapped by MathUtil.mapRange from its own
	 * Math.random() draw.
	 */
	public Image(int type, String filePath, String contentItemId, int layer) {
		this.type = type;
		this.filePath = filePath;
		this.contentItemId = contentItemId;
		this.centerXRatio = MathUtil.mapRange(0f, 1f, (float)Math.random(), 0.2f, 0.8f);
		this.centerYRatio = MathUtil.mapRange(0f, 1f, (float)Math.random(), 0.2f, 0.8f);
		this.widthRatio = MathUtil.mapRange(0f, 1f, (float)Math.random(), 0.2f, 0.5f);
		this.rotate = MathUtil.mapRange(0f, 1f, (float)Math.random(), -45f, 45f);
		this.layer = layer;
	}

	public Image(int type, String filePath, int layer) {
		this(type, filePath, null, layer);
	}

	@Override
	public Image clone() {
		Image copy = new Image(type, filePath, contentItemId, centerXRatio, centerYRatio, widthRatio, isWidthRatioManual, rotate, layer);
		copy.isMirrored = isMirrored;
		copy.movedManually = movedManually;
		copy.roundCornerFactor = roundCornerFactor;
		// A new list, so tags added to the copy do not appear on the original.
		copy.tags = new ArrayList<String>(tags);
		copy.borderWidthRatio = borderWidthRatio;
		copy.borderColor = borderColor;
		copy.extraProperties = extraProperties;

		// The crop is cloned, so the copy gets its own GeneralPath cache.
		if (crop!=null) {
			copy.crop = crop.clone();
		}

		copy.filterId = filterId;
		copy.filteredPath = filteredPath;
		
		copy.naturalRotate = naturalRotate;
		copy.videoOffsetMs = videoOffsetMs;
		copy.videoSpeedFactor = videoSpeedFactor;
		copy.videoVolume = videoVolume;

		return copy;
	}

	/**
	 * Example: sanitizeFloat(Float.NaN, 0.5f) returns 0.5f, while sanitizeFloat(2f, 0.5f) returns
	 * 2f.
	 */
	private static final float sanitizeFloat(float f, float defaultValue) {
		if (Float.isInfinite(f) || Float.isNaN(f)) {
			return defaultValue;
		}

		return f;
	}


	public int getType() {
		return type;
	}

	public String getPath() {
		return filePath;
	}

	public void setPath(String filePath) {
		this.filePath = filePath;
	}

	public String getContentItemId() {
		return contentItemId;
	}

	public String getFilterId() {
		return filterId;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public String getFilteredPath() {
		return filteredPath;
	}

	/**
	 * Returns the file to display: the filtered file when one is set, otherwise the original.
	 */
	public String getEffectivePath() {
		return filteredPath == null ? filePath : filteredPath;
	}

	public void setFilteredPath(String path) {
		this.filteredPath = path;
	}

	public int getLayer() {
		return layer;
	}

	public float getCenterXRatio() {
		return centerXRatio;
	}

	public float getCenterYRatio() {
		return centerYRatio;
	}

	public float getRotate() {
		return rotate;
	}
	
	public float getNaturalRotate() {
		return naturalRotate;
	}

	public float getWidthRatio() {
		return widthRatio;
	}

	public boolean isWidthRatioManual() {
		return isWidthRatioManual;
	}

	public String getExtraProperties() {
		return extraProperties;
	}

	public void setExtraProperties(String extraProperties) {
		this.extraProperties = extraProperties;
	}

	public void setCenterXRatio(float centerXRatio) {
		this.centerXRatio = sanitizeFloat(centerXRatio, 0.5f);
	}

	public void setCenterYRatio(float centerYRatio) {
		this.centerYRatio = sanitizeFloat(centerYRatio, 0.5f);
	}

	public void setRotate(float rotate) {
		this.rotate = sanitizeFloat(rotate, 0f);
	}

	/**
	 * @param manual true when the user placed the image, which stops automatic positioning
	 */
	public void setRotate(float rotate, boolean manual) {
		setRotate(rotate);
		// OR-ed in, so passing false keeps an earlier manual move recorded.
		movedManually |= manual;
	}

	public boolean wasMovedManually() {
		return movedManually;
	}

	/**
	 * Centres the image on the given point (ratios of the image size) without counting as a
	 * manual move.
	 */
	public void autoRepositionImage(PointF center) {
		setCenterXRatio(center.x);
		setCenterYRatio(center.y);
	}
	
	public void setNaturalRotate(float naturalRotate) {
		this.naturalRotate = sanitizeFloat(naturalRotate, 0f);
	}

	public void setWidthRatio(float widthRatio, boolean isWidthRatioManual) {
		this.widthRatio = sanitizeFloat(widthRatio, 0.5f);
		this.isWidthRatioManual = isWidthRatioManual;
	}


	public int getVideoOffsetMs() {
		return videoOffsetMs;
	}

	public float getVideoSpeedFactor() {
		return videoSpeedFactor;
	}

	public float getVideoVolume() {
		return videoVolume;
	}

	public boolean isMirrored() {
		return isMirrored;
	}

	public void setMirrored(boolean isMirrored) {
		this.isMirrored = isMirrored;
	}

	public Integer getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Integer borderColor) {
		this.borderColor = borderColor;
	}

	public Float getBorderWidthRatio() {
		return borderWidthRatio;
	}

	public void setBorderWidthRatio(Float borderWidthRatio) {
		this.borderWidthRatio = borderWidthRatio;
	}

	public boolean hasBorderWidthRatio() {
		return borderWidthRatio!=null;
	}

	public Float getRoundCornerFactor() {
		return roundCornerFactor;
	}

	public void setRoundCornerFactor(Float roundCornerFactor) {
		this.roundCornerFactor = roundCornerFactor;
	}

	public boolean hasRoundCornerFactor() {
		return roundCornerFactor != null;
	}

	public void addTag(String tag) {
		// Skips a tag that is already present, so the list stays free of duplicates while only
		// addTag adds to it.
		if (!tags.contains(tag)) {
			tags.add(tag);
		}
	}

	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}

	/**
	 * Returns the live list; edits made through it change this image and bypass addTag's duplicate
	 * check.
	 */
	public List<String> getTags() {
		return tags;
	}

	public boolean hasBorderColor() {
		return borderColor!=null;
	}

	public Crop getCrop() {
		return crop;
	}

	public void setCrop(Crop crop) {
		this.crop = crop;
	}

	public boolean hasCrop() {
		return crop!=null;
	}


	@Override
	public boolean equals(Object o) {
		if (o==null) {
			return false;
		}
		
		Image other = (Image)o;
		// Not compared: contentItemId, isWidthRatioManual, naturalRotate, movedManually, tags and
		// the three video settings, so images that differ only in these are equal. Floats are
		// compared with ==.
		return type==other.type &&
				filePath.equals(other.filePath) &&
				extraProperties.equals(other.extraProperties) &&
				centerXRatio==other.centerXRatio &&
				centerYRatio==other.centerYRatio &&
				rotate==other.rotate &&
				widthRatio==other.widthRatio &&
				isMirrored==other.isMirrored &&
				((borderWidthRatio==null && other.borderWidthRatio==null) || (borderWidthRatio!=null && other.borderWidthRatio!=null && borderWidthRatio.equals(other.borderWidthRatio))) &&
				((borderColor==null && other.borderColor==null) || (borderColor!=null && other.borderColor!=null && borderColor.equals(other.borderColor))) &&
				ObjectUtil.nullSafeEquals(roundCornerFactor, other.roundCornerFactor) &&
				layer==other.layer &&
				((crop==null && other.crop==null) || (crop!=null && other.crop!=null && crop.equals(other.crop))) &&
				ObjectUtil.nullSafeEquals(filterId, other.filterId) &&
				ObjectUtil.nullSafeEquals(filteredPath, other.filteredPath);

	}

}
