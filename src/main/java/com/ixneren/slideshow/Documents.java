package com.ixneren.slideshow;

import android.content.Context;

import com.ixneren.slideshow.model.Slideshow;

import java.util.HashMap;
import java.util.Map;

/**
 * The slideshow documents the editor has loaded, by id.
 */
class Documents {
	private final Context context;
	private final Map<String, Slideshow> loaded = new HashMap<>();

	Documents(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * @return the slideshow, or null when it can't be loaded
	 */
	Slideshow getDocument(String documentId) {
		Slideshow slideshow = loaded.get(documentId);
		if (slideshow == null) {
			slideshow = Files.loadSlideshow(context, documentId);
			if (slideshow != null) {
				loaded.put(documentId, slideshow);
			}
		}
		return slideshow;
	}
}
