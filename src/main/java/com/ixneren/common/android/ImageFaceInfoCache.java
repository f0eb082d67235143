package com.ixneren.common.android;

import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The faces found in images, by image path, relative to each image's size. Filled where faces are
 * detected; read when a photo is placed in a hole.
 */
public class ImageFaceInfoCache {
	private static final Map<String, List<ImageAreaOfInterest2>> faces = new HashMap<String, List<ImageAreaOfInterest2>>();

	public static synchronized void put(String path, List<ImageAreaOfInterest2> faceRects) {
		faces.put(path, faceRects);
	}

	/**
	 * @return the faces of the image, or null when it was never searched
	 */
	public static synchronized List<ImageAreaOfInterest2> get(String path) {
		return faces.get(path);
	}
}
