/*
 * Keeps a static registry of sounds shared by all provider instances, in registration order and by
 * id; repeated ids are ignored, and clear empties both collections.
 */
package com.ixneren.common.android.collagemaker;

import com.ixneren.common.android.media.model.Sound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SoundProvider {
	
	private static Map<String, Sound> soundsById = new HashMap<String, Sound>();
	private static List<Sound> sounds = new ArrayList<Sound>();
	
	public static void register(Sound s) {
		String id = s.getId();
		if (!soundsById.containsKey(id)) {
			soundsById.put(id, s);
			sounds.add(s);
		}
	}
	
	public static void clear() {
		sounds.clear();
		soundsById.clear();
	}
	
	public List<Sound> getAll() {
		// The live list is returned, so it reflects later register and clear calls.
		return sounds;
	}
	
	public Sound getAt(int position) {
		return sounds.get(position);
	}
	
	public Sound getById(String id) {
		return soundsById.get(id);
	}

	public int count() {
		return sounds.size();
	}

}
