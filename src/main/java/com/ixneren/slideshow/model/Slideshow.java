package com.ixneren.slideshow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A slideshow document: its slides, sound, frame shape and transition style.
 */
public class Slideshow {
	private String title;
	private String aspectRatioId;
	private String soundId = "sound_mute.m4a";
	private String directorStyle;
	private boolean imported;
	private List<Slide> slides = new ArrayList<>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAspectRatioId() {
		return aspectRatioId;
	}

	/**
	 * The file name of the sound; "sound_mute.m4a" is no sound.
	 */
	public String getSoundId() {
		return soundId;
	}

	public void setSoundId(String soundId) {
		this.soundId = soundId;
	}

	/**
	 * The name of the Director.Style of the transitions.
	 */
	public String getDirectorStyle() {
		return directorStyle;
	}

	public void setDirectorStyle(String directorStyle) {
		this.directorStyle = directorStyle;
	}

	/**
	 * Whether the slideshow was made from a video imported into the app.
	 */
	public boolean isImported() {
		return imported;
	}

	public Slide getSlide(int index) {
		return slides.get(index);
	}

	public int getSlideCount() {
		return slides.size();
	}

	public void addSlide(Slide slide) {
		slides.add(slide);
	}
}
