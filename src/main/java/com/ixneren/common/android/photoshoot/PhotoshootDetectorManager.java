package com.ixneren.common.android.photoshoot;

/**
 * Runs photoshoot detection and hands what it finds to the app's listener.
 */
public class PhotoshootDetectorManager {
	private static PhotoshootDetectorManager instance;

	private PhotoshootListener listener;

	public static synchronized PhotoshootDetectorManager getInstance() {
		if (instance == null) {
			instance = new PhotoshootDetectorManager();
		}
		return instance;
	}

	public synchronized void setListener(PhotoshootListener listener) {
		this.listener = listener;
	}

	public synchronized PhotoshootListener getListener() {
		return listener;
	}
}
