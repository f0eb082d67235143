package com.ixneren.common.android.media;

import android.content.Context;

/**
 * Plays the sounds of a slideshow movie, each on a channel of its own.
 */
public class MultiChannelAudioPlayer {
	private final Context context;

	public MultiChannelAudioPlayer(Context context) {
		this.context = context;
	}
}
