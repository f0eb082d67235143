package com.ixneren.common.android.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.ixneren.common.android.media.model.Crop;

import java.io.IOException;

/**
 * The frames of a video file for a script: the part from offsetMs on, played speedFactor times as
 * fast, cropped by crop.
 */
public class GlVideoProvider {
	private final String path;
	private final float durationSec;
	private final int rotateDegrees;
	private final int offsetMs;
	private final Crop crop;
	private final float speedFactor;
	private final float volume;
	private MediaMetadataRetriever retriever;

	public GlVideoProvider(String path, float durationSec, int rotateDegrees, int offsetMs, Crop crop, float speedFactor, float volume) {
		this.path = path;
		this.durationSec = durationSec;
		this.rotateDegrees = rotateDegrees;
		this.offsetMs = offsetMs;
		this.crop = crop;
		this.speedFactor = speedFactor;
		this.volume = volume;
	}

	public String getPath() {
		return path;
	}

	public int getRotateDegrees() {
		return rotateDegrees;
	}

	public Crop getCrop() {
		return crop;
	}

	/**
	 * The video time, in milliseconds, shown at the given time since the object started.
	 */
	public long getVideoTimeMs(int localTimeMs) {
		long t = offsetMs + (long) (localTimeMs * speedFactor);
		long duration = (long) (durationSec * 1000);
		return duration > 0 ? Math.min(t, duration) : t;
	}

	/**
	 * The frame at the given time since the object started, or null when it can't be read.
	 */
	public Bitmap getFrame(int localTimeMs) {
		try {
			if (retriever == null) {
				retriever = new MediaMetadataRetriever();
				retriever.setDataSource(path);
			}
			return retriever.getFrameAtTime(getVideoTimeMs(localTimeMs) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public void release() {
		if (retriever != null) {
			try {
				retriever.release();
			} catch (IOException | RuntimeException e) {
				// nothing left to free
			}
			retriever = null;
		}
	}
}
