package com.ixneren.slideshow.model;

import com.ixneren.common.android.media.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * One slide: a background photo or video, and the images placed over it.
 */
public class Slide {
	private Image background;
	private List<Image> topImages = new ArrayList<>();

	public Slide(Image background) {
		this.background = background;
	}

	public Image getBackground() {
		return background;
	}

	public List<Image> getTopImages() {
		return topImages;
	}
}
