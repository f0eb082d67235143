/*
 * Holds the editable state of a collage as plain fields, with defaults given by the field
 * initializers. The layout is either named by id or carried as a full Layout. setLayout and
 * setLayoutId keep the two in step: setting a layout copies its id, and setting an id drops the
 * carried layout. clone copies the layout, the background and each image, so edits to the copy
 * stay out of the original. The add and clear methods change the two image lists in place.
 */
package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.android.media.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * A collage document: a layout whose holes hold images, images floating above them, the
 * background and the look of the holes. Saved as JSON through Gson.
 */
public class Collage {
	/**
	 * Named layout; setLayout overwrites it with the carried layout's id, or with null when the
	 * layout is null.
	 */
	private String layoutId;
	/**
	 * Set when the holes were resized in the editor; wins over the layout id.
	 */
	private Layout layout;
	/**
	 * A fresh collage starts with a Background whose colour defaults to opaque white and which has
	 * no texture or photo.
	 */
	private Background background = new Background();
	private List<Image> imagesInHoles = new ArrayList<Image>();
	private List<Image> floatingImages = new ArrayList<Image>();
	private float marginFactor = 0.5f;
	private float areaShrinkFactor;
	private float roundCornerFactor;
	private float borderWidthRatio = 0.01f;
	private int borderColor = 0xFFFFFFFF;
	private String soundId;
	private String animationId;
	private boolean fromTemplate;
	private String title;

	public Collage() {
	}

	public Collage(String layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * Images and background are copied, so changing the copy leaves this collage as it is.
	 */
	@Override
	public Collage clone() {
		// The constructor copies layoutId. The copy's image lists come empty from the field
		// initializers, so the loops below fill them with clones rather than sharing this
		// collage's lists.
		Collage copy = new Collage(layoutId);
		copy.layout = layout == null ? null : layout.clone();
		// A null background stays null instead of failing on clone.
		copy.background = background == null ? null : background.clone();
		for (Image image : imagesInHoles) {
			copy.imagesInHoles.add(image.clone());
		}
		for (Image image : floatingImages) {
			copy.floatingImages.add(image.clone());
		}
		copy.marginFactor = marginFactor;
		copy.areaShrinkFactor = areaShrinkFactor;
		copy.roundCornerFactor = roundCornerFactor;
		copy.borderWidthRatio = borderWidthRatio;
		copy.borderColor = borderColor;
		copy.soundId = soundId;
		copy.animationId = animationId;
		copy.fromTemplate = fromTemplate;
		copy.title = title;
		return copy;
	}

	public String getLayoutId() {
		return layoutId;
	}

	/**
	 * Drops a carried layout, so the id names the layout from now on.
	 */
	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
		this.layout = null;
	}

	public Layout getLayout() {
		return layout;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
		// Passing null clears both the layout and the id.
		this.layoutId = layout == null ? null : layout.getId();
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public List<Image> getImagesInHoles() {
		// Hands out the live list, so changes made through it change this collage.
		return imagesInHoles;
	}

	public void addImageInHole(Image image) {
		imagesInHoles.add(image);
	}

	public void clearImagesInHoles() {
		imagesInHoles.clear();
	}

	public List<Image> getFloatingImages() {
		// Also live, like the list of images in holes.
		return floatingImages;
	}

	public void addFloatingImage(Image image) {
		floatingImages.add(image);
	}

	public void clearFloatingImages() {
		floatingImages.clear();
	}

	public float getMarginFactor() {
		return marginFactor;
	}

	public void setMarginFactor(float marginFactor) {
		this.marginFactor = marginFactor;
	}

	public float getAreaShrinkFactor() {
		return areaShrinkFactor;
	}

	public void setAreaShrinkFactor(float areaShrinkFactor) {
		this.areaShrinkFactor = areaShrinkFactor;
	}

	public float getRoundCornerFactor() {
		return roundCornerFactor;
	}

	public void setRoundCornerFactor(float roundCornerFactor) {
		this.roundCornerFactor = roundCornerFactor;
	}

	public float getBorderWidthRatio() {
		return borderWidthRatio;
	}

	public void setBorderWidthRatio(float borderWidthRatio) {
		this.borderWidthRatio = borderWidthRatio;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public String getSoundId() {
		return soundId;
	}

	public void setSoundId(String soundId) {
		this.soundId = soundId;
	}

	public String getAnimationId() {
		return animationId;
	}

	public void setAnimationId(String animationId) {
		this.animationId = animationId;
	}

	public boolean isFromTemplate() {
		return fromTemplate;
	}

	public void setFromTemplate(boolean fromTemplate) {
		this.fromTemplate = fromTemplate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
