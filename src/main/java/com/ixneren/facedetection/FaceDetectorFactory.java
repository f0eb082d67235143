package com.ixneren.facedetection;

import android.content.Context;

/**
 * Makes the face detector this device uses.
 */
public class FaceDetectorFactory {
	public static FaceDetector create(Context context) {
		return new FaceDetector();
	}
}
