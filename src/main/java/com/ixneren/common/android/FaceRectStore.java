package com.ixneren.common.android;

import com.ixneren.common.android.media.model.ImageAreaOfInterest2;
import com.ixneren.facedetection.FaceDatabase;

import java.util.List;

/**
 * Keeps the faces found in an image, in the face database.
 */
public class FaceRectStore {
	public static void put(String imagePath, List<ImageAreaOfInterest2> faceRects) {
		FaceDatabase.getInstance().putConvertedAreas(imagePath, faceRects);
	}
}
