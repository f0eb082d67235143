/*
 * Pairs a document id with the slideshow loaded for it, both fixed at construction; the slideshow
 * is null when the document couldn't be loaded.
 */
package com.ixneren.slideshow;

import com.ixneren.slideshow.model.Slideshow;

/**
 * The slideshow open in the editor.
 */
class Editor {
	private final String slideshowId;
	private final Slideshow slideshow;

	Editor(String slideshowId, Slideshow slideshow) {
		this.slideshowId = slideshowId;
		this.slideshow = slideshow;
	}

	Slideshow getSlideshow() {
		return slideshow;
	}

	String getSlideshowId() {
		return slideshowId;
	}
}
