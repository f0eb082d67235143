/*
 * Mutable list of ImageInfo entries plus a title; entries stay in the order add was called, and
 * getStartTime and setImageInfoFaceRects address them by that position.
 */
package com.ixneren.common.android.photoshoot;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.ArrayList;
import java.util.List;

/**
 * Images taken close together in time, newest first.
 */
public class Photoshoot implements Proguard.Keep {
	private List<ImageInfo> imageInfoList = new ArrayList<>();
	private String title;

	public Photoshoot() {
	}

	/**
	 * Returns the live list, not a copy, so changes made through it change this photoshoot.
	 */
	public List<ImageInfo> getImageInfoList() {
		return imageInfoList;
	}

	public void add(ImageInfo imageInfo) {
		imageInfoList.add(imageInfo);
	}

	public boolean isEmpty() {
		return imageInfoList.isEmpty();
	}

	public int size() {
		return imageInfoList.size();
	}

	/**
	 * @return the date taken of the first image added, 0 while empty
	 */
	public long getStartTime() {
		return imageInfoList.isEmpty() ? 0 : imageInfoList.get(0).getDateTaken();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
	 */
	public void setImageInfoFaceRects(int index, List<ImageAreaOfInterest2> faceRects) {
		imageInfoList.get(index).setFaceRects(faceRects);
	}
}
