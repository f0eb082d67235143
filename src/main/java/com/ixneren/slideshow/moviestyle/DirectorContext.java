package com.ixneren.slideshow.moviestyle;

import android.content.Context;

import com.ixneren.common.android.video.GlVideoProvider;
import com.ixneren.slideshow.model.Slideshow;

import java.util.HashMap;
import java.util.Map;

/**
 * What a Director builds a movie from: the slideshow, its id, the frame's aspect ratio, and one
 * video provider per video slide.
 */
public class DirectorContext {
	private final Context context;
	private final Slideshow slideshow;
	private final String slideshowId;
	private final float aspectRatio;
	private final Map<Integer, GlVideoProvider> videoProviders = new HashMap<>();

	public DirectorContext(Context context, Slideshow slideshow, String slideshowId, float aspectRatio) {
		this.context = context;
		this.slideshow = slideshow;
		this.slideshowId = slideshowId;
		this.aspectRatio = aspectRatio;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The slideshow's id.
	 */
	public String getSlideshowId() {
		return slideshowId;
	}

	/**
	 * The frame's width to height.
	 */
	public float getAspectRatio() {
		return aspectRatio;
	}

	public Slideshow getSlideshow() {
		return slideshow;
	}

	/**
	 * The video provider of a slide, or null before setVideoProvider() set one.
	 */
	public GlVideoProvider getVideoProvider(int slideIndex) {
		return videoProviders.get(slideIndex);
	}

	public void setVideoProvider(int slideIndex, GlVideoProvider provider) {
		videoProviders.put(slideIndex, provider);
	}
}
