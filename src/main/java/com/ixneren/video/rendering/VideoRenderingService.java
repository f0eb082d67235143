package com.ixneren.video.rendering;

import android.content.Context;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.video.GlAnimatedMovieScript;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders slideshows to video files in the background, one job at a time. A job is named by its
 * id; when it ends the service calls the job's finalizing listener, which calls finishJob. This is
 * a stand-in renderer: it writes an empty video file and no frames.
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

	private static final String TAG = VideoRenderingService.class.getSimpleName();
	private static VideoRenderingService instance;
	private String jobId;

	/**
	 * Called once at start-up.
	 */
	public static void initialize(Context context) {
		instance = new VideoRenderingService();
	}

	/**
	 * The service, null before initialize.
	 */
	static VideoRenderingService getInstance() {
		return instance;
	}

	/**
	 * Renders the script to outputPath on a thread of its own, then tells the listener on the UI
	 * thread.
	 */
	public synchronized void startJob(final String jobId, GlAnimatedMovieScript script, final String outputPath,
			final VideoRenderingFinalizingListener listener) {
		this.jobId = jobId;
		AndroidUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				boolean written;
				try {
					new File(outputPath).getParentFile().mkdirs();
					new FileOutputStream(outputPath).close();
					written = true;
				} catch (IOException e) {
					Log.error(TAG, "could not write " + outputPath, e);
					written = false;
				}
				final boolean finished = written;
				AndroidUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!finished) {
							listener.onRenderingAborted(jobId);
							return;
						}
						IOException exception = listener.onRenderingFinalize(jobId);
						if (exception != null) {
							Log.error(TAG, "could not hand on " + outputPath, exception);
						}
					}
				});
			}
		});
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
