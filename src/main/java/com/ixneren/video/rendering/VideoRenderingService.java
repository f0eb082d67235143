package com.ixneren.video.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.video.GlAnimatedMovieScript;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Rational;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Renders slideshows to video files in the background, one job at a time. A job is named by its
 * id; when it ends the service calls the job's finalizing listener, which calls finishJob. Each
 * frame is drawn as the player draws it and encoded as H.264 into an MP4, without sound.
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
	private static final int frameRate = 10;
	private static final int frameWidth = 320;
	private static VideoRenderingService instance;
	private final Context context;
	private String jobId;

	private VideoRenderingService(Context context) {
		this.context = context;
	}

	/**
	 * Called once at start-up.
	 */
	public static void initialize(Context context) {
		instance = new VideoRenderingService(context.getApplicationContext());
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
	public synchronized void startJob(final String jobId, final GlAnimatedMovieScript script, final String outputPath,
			final VideoRenderingFinalizingListener listener) {
		this.jobId = jobId;
		AndroidUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				boolean written;
				try {
					new File(outputPath).getParentFile().mkdirs();
					render(script, outputPath);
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

	private void render(GlAnimatedMovieScript script, String outputPath) throws IOException {
		int height = Math.round(frameWidth * script.getFrameHeight()) / 2 * 2;
		Bitmap frame = Bitmap.createBitmap(frameWidth, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.translate(frameWidth / 2f, height / 2f);
		int[] pixels = new int[frameWidth * height];
		Picture picture = Picture.create(frameWidth, height, ColorSpace.RGB);
		byte[] rgb = picture.getPlaneData(0);
		SeekableByteChannel channel = NIOUtils.writableChannel(new File(outputPath));
		try {
			SequenceEncoder encoder = SequenceEncoder.createWithFps(channel, Rational.R(frameRate, 1));
			for (int i = 0; i * 1000L < (long) script.getDurationMs() * frameRate; i++) {
				frame.eraseColor(Color.BLACK);
				script.draw(context, canvas, frameWidth, (int) (i * 1000L / frameRate));
				frame.getPixels(pixels, 0, frameWidth, 0, 0, frameWidth, height);
				for (int p = 0; p < pixels.length; p++) {
					rgb[3 * p] = (byte) (Color.red(pixels[p]) - 128);
					rgb[3 * p + 1] = (byte) (Color.green(pixels[p]) - 128);
					rgb[3 * p + 2] = (byte) (Color.blue(pixels[p]) - 128);
				}
				encoder.encodeNativeFrame(picture);
			}
			encoder.finish();
		} finally {
			NIOUtils.closeQuietly(channel);
			frame.recycle();
			script.release(context);
		}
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
