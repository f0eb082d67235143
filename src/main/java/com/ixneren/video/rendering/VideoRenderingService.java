package com.ixneren.video.rendering;

import android.content.Context;

import java.io.IOException;

/**
 * Renders slideshows to video files in the background, one job at a time. A job is named by its
 * id; when it ends the service calls the job's finalizing listener, which calls finishJob.
 */
public class VideoRenderingService {
	/**
	 * Hears how a rendering job ends.
	 */
	public interface VideoRenderingFinalizingListener {
		void onRenderingAborted(String jobId);

		/**
		 * The video file is written; returns the error met while handing it on, or null.
		 */
		IOException onRenderingFinalize(String jobId);
	}

	private static Context appContext;
	private static VideoRenderingService instance;
	private String jobId;

	/**
	 * Keeps the application context for the renderer; called once at start-up.
	 */
	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
		instance = new VideoRenderingService();
	}

	/**
	 * The service, null before initialize.
	 */
	static VideoRenderingService getInstance() {
		return instance;
	}

	public synchronized boolean isRendering() {
		return jobId != null;
	}

	/**
	 * Ends the current job, so the next one may start.
	 */
	public synchronized void finishJob() {
		jobId = null;
	}
}
