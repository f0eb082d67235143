package com.ixneren.common.android.media;

import android.content.Context;

import com.ixneren.common.android.Log;

import java.io.IOException;

/**
 * Plays the sound of a slideshow movie along with it: from the start, paused, resumed and stopped
 * with the movie.
 */
public class MultiChannelAudioPlayer {
	private static final String TAG = MultiChannelAudioPlayer.class.getSimpleName();

	private final Context context;
	private MediaPlayerImplementation player;

	public MultiChannelAudioPlayer(Context context) {
		this.context = context;
	}

	/**
	 * Plays the sound file from its start, in place of what played before.
	 */
	public void play(String soundPath) {
		release();
		player = MediaPlayerImplementationFactory.create(context);
		try {
			player.setDataSource(soundPath);
			player.start();
		} catch (IOException e) {
			Log.error(TAG, "could not play " + soundPath, e);
			release();
		}
	}

	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	public void resume() {
		if (player != null) {
			player.start();
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
		}
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
