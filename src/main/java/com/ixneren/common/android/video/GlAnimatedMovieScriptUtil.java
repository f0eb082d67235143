package com.ixneren.common.android.video;

import com.ixneren.common.android.GeneralPath;

/**
 * Conversions into the coordinates of a GlAnimatedMovieScript (origin at the frame's centre, in
 * frame widths).
 */
public class GlAnimatedMovieScriptUtil {
	/**
	 * The script x of a centre given as a ratio of the frame's width.
	 */
	public static float toScriptX(float centerXRatio) {
		return centerXRatio - 0.5f;
	}

	/**
	 * The script y of a centre given as a ratio of the frame's height; height is the frame's height
	 * in frame widths (GlAnimatedMovieScript.getFrameHeight()).
	 */
	public static float toScriptY(float centerYRatio, float height) {
		return (centerYRatio - 0.5f) * height;
	}

	/**
	 * The frame's rectangle, 1 wide and 1/aspectRatio high, centred on the origin.
	 */
	public static GeneralPath createFramePath(float aspectRatio) {
		float halfHeight = 0.5f / aspectRatio;
		GeneralPath path = new GeneralPath();
		path.moveTo(-0.5f, -halfHeight);
		path.lineTo(0.5f, -halfHeight);
		path.lineTo(0.5f, halfHeight);
		path.lineTo(-0.5f, halfHeight);
		path.close();
		return path;
	}
}
