/*
 * Holds a static registry of frames shared by all provider instances, in registration order and by
 * id, while subclasses supply names and resource ids.
 */
package com.ixneren.common.android.collagemaker;

import android.content.Context;

import com.ixneren.common.android.collagemaker.model.Frame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FrameProvider  {

	private static List<Frame> frames = new ArrayList<Frame>();
	private static Map<String, Frame> framesById = new HashMap<String, Frame>();

	public static final void register(Frame frame) {
		String frameId = frame.getId();
		// A repeated id is ignored, which keeps the list and the map in step.
		if (!framesById.containsKey(frameId)) {
			frames.add(frame);
			framesById.put(frame.getId(), frame);
		}
	}

	public static final void clear() {
		frames.clear();
		framesById.clear();
	}

	public Frame getAt(int position) {
		return frames.get(position);
	}

	public Frame getById(String frameId) {
		return framesById.get(frameId);
	}

	public List<Frame> getAll() {
		// Returns the live registry list, so later register or clear calls show through it.
		return frames;
	}

	public abstract String getFrameName(Context context, String frameId);
	
	public abstract int getResId(Context context, String propId); 
	
}
