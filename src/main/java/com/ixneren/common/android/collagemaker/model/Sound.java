package com.ixneren.common.android.collagemaker.model;

import java.util.ArrayList;
import java.util.List;

public class Sound {
	private String id;
	private String name;
	private int soundResId;
	private int duration;
	private List<Integer> beats = new ArrayList<Integer>();
	
	
	public Sound() {
	}
	
	public Sound(String id, String name, int soundResId, int duration, int[] beats) {
		this.id = id;
		this.name = name;
		this.soundResId = soundResId;
		this.duration = duration;
		// Copies the array into a new list, so a null array throws. The no-arg constructor leaves
		// the list empty.
		this.beats = new ArrayList<Integer>(beats.length);
		for (int beat: beats) {
			this.beats.add(beat);
		}
	}

	public Sound(String id, String name, int duration, int[] beats) {
		// Resource id 0 for sounds built without one.
		this(id, name, 0, duration, beats);
	}
	

	public String getId() {
		return id;
	}

	
	public String getName() {
		return name;
	}


	public int getDuration() {
		return duration;
	}
	
	/**
	 * Returns the live list, so changes made by callers affect this Sound.
	 */
	public List<Integer> getBeats() {
		return beats;
	}	
	
	public int getSoundResId() {
		return soundResId;
	}
	
}
