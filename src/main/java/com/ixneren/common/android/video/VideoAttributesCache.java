/*
 * Reads a video's metadata once per path and keeps it in a shared map, which holds duration in
 * seconds and rotation in degrees. Lookups are synchronized. A file that cannot be read raises an
 * IOException and is not stored, so the next call reads it again.
 */
package com.ixneren.common.android.video;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The duration and rotation of video files, read once per file.
 */
public class VideoAttributesCache {
	private static final VideoAttributesCache instance = new VideoAttributesCache();

	/**
	 * Each value holds the duration in seconds at index 0 and the rotation at index 1.
	 */
	private final Map<String, float[]> attributes = new HashMap<>();

	public static VideoAttributesCache getInstance() {
		return instance;
	}

	/**
	 * The duration in seconds.
	 */
	public float getDurationSeconds(String path) throws IOException {
		return get(path)[0];
	}

	/**
	 * The rotation in degrees.
	 */
	public int getRotation(String path) throws IOException {
		return (int) get(path)[1];
	}

	/**
	 * The lock covers the metadata read too, so callers asking for other paths wait while a file
	 * is read.
	 */
	private synchronized float[] get(String path) throws IOException {
		float[] ret = attributes.get(path);
		if (ret == null) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				// This IOException is not a RuntimeException, so it passes the catch below
				// unwrapped.
				if (duration == null) {
					throw new IOException("Not a video: " + path);
				}
				// A duration of "12500" ms becomes 12.5. A missing rotation counts as 0.
				ret = new float[]{Long.parseLong(duration) / 1000f, rotation == null ? 0 : Integer.parseInt(rotation)};
			} catch (RuntimeException e) {
				// Number parsing and data source failures come out as an IOException.
				throw new IOException("Can't read video: " + path, e);
			} finally {
				retriever.release();
			}
			// Only reached on success, so failures are never cached.
			attributes.put(path, ret);
		}
		return ret;
	}
}
