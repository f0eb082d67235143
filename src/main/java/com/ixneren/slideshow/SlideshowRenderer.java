package com.ixneren.slideshow;

import android.content.Context;

import com.ixneren.common.android.soundpicker.CardSoundPickerController;
import com.ixneren.common.android.video.GlAnimatedMovieScript;
import com.ixneren.slideshow.model.Slideshow;
import com.ixneren.slideshow.moviestyle.Director;
import com.ixneren.slideshow.moviestyle.DirectorContext;

import java.io.File;

/**
 * Turns a slideshow into the movie that is played and rendered.
 */
public class SlideshowRenderer {
	private static final int slideDurationMs = 3000;

	/**
	 * The movie of the slideshow in its transition style, with its sound when that is ready
	 * (CardSoundPickerController.prepareSound).
	 */
	public static GlAnimatedMovieScript createMovieScript(Context context, Slideshow slideshow, String slideshowId) {
		float aspectRatio = AspectRatio.fromId(slideshow.getAspectRatioId()).getRatio();
		DirectorContext dc = new DirectorContext(context, slideshow, slideshowId, aspectRatio);
		GlAnimatedMovieScript script = Director.create(slideshow.getDirectorStyle()).createMovieScript(dc, (int) getDurationMillis(slideshow));
		if (!"sound_mute.m4a".equals(slideshow.getSoundId())) {
			String soundPath = CardSoundPickerController.getSoundPath(context, slideshow.getSoundId());
			if (soundPath != null && new File(soundPath).exists()) {
				script.setSoundPath(soundPath);
			}
		}
		return script;
	}

	public static long getDurationMillis(Slideshow slideshow) {
		return (long) slideshow.getSlideCount() * slideDurationMs;
	}
}
