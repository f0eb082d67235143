/*
 * Describes a sound track, either asset-backed with a title and AssetUri, optionally listing
 * composingTracks, or resource-backed with a name and raw resource id. Both kinds also carry a
 * duration and beat positions. Fields that the chosen constructor does not set stay null, 0 or
 * false.
 */
package com.ixneren.common.android.media.model;

import java.util.ArrayList;
import java.util.List;

public class Sound {
	/**
	 * Written into the JSON descriptors so readers can tell this layout from the older one.
	 */
	private int classVersion = 2;
	private String id;
	private String title;
	private String name;
	private int soundResId;
	private AssetUri uri;
	private int duration;
	private List<Integer> beats = new ArrayList<Integer>();
	private boolean imported;
	private String[] composingTracks;
	
	
	public Sound() {
	}
	
	public Sound(String id, String title, AssetUri uri, int duration, int[] beats, boolean imported) {
		this.id = id;
		this.title = title;
		this.uri = uri;
		this.duration = duration;
		this.imported = imported;
		// The beats array must be non-null; its values are boxed one by one into a list sized to
		// fit.
		this.beats = new ArrayList<Integer>(beats.length);
		for (int beat: beats) {
			this.beats.add(beat);
		}
	}

	public Sound(String id, String title, AssetUri uri, int duration, int[] beats, boolean imported, String[] composingTracks) {
		this(id, title, uri, duration, beats, imported);
		// The array is stored as passed, not copied.
		this.composingTracks = composingTracks;
	}
	

	public Sound(String id, String name, int soundResId, int duration, int[] beats) {
		this.id = id;
		this.name = name;
		this.soundResId = soundResId;
		this.duration = duration;
		this.beats = new ArrayList<Integer>(beats.length);
		for (int beat: beats) {
			this.beats.add(beat);
		}
	}

	public Sound(String id, String name, int duration, int[] beats) {
		this(id, name, 0, duration, beats);
	}

	public String getName() {
		return name;
	}

	public int getSoundResId() {
		return soundResId;
	}

	public String getId() {
		return id;
	}

	
	public String getTitle() {
		return title;
	}


	public int getDuration() {
		return duration;
	}
	
	/**
	 * Returns the live list, so callers share it with this Sound.
	 */
	public List<Integer> getBeats() {
		return beats;
	}	
	
	public AssetUri getUri() {
		return uri;
	}

	public boolean isImported() {
		return imported;
	}
	
}
