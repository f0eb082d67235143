package com.ixneren.video.rendering;

import android.content.Context;

/**
 * Renders slideshows to video files in the background.
 */
public class VideoRenderingService {
	private static Context appContext;

	/**
	 * Keeps the application context for the renderer; called once at start-up.
	 */
	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}
}
