package com.ixneren.common.android.media;

import com.ixneren.common.Callbacks;

import java.io.IOException;

/**
 * A player of one sound file, with the calls of android.media.MediaPlayer.
 */
public interface MediaPlayerImplementation {
	/**
	 * Prepares the file; throws when it cannot be played.
	 */
	void setDataSource(String path) throws IOException;

	void start();

	void pause();

	void stop();

	void seekTo(int msec);

	boolean isPlaying();

	int getCurrentPosition();

	long getDuration();

	void setVolume(float leftVolume, float rightVolume);

	void setOnSeekCompleteListener(Runnable listener);

	/**
	 * Gets the error's message.
	 */
	void setOnErrorListener(Callbacks.Callback<String> callback);

	void release();
}
