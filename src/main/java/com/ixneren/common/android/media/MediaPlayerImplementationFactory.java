/*
 * Gets every player from one static builder taken from ExoMediaPlayerImplementation.
 */
package com.ixneren.common.android.media;

import android.content.Context;

import com.ixneren.exoplayer.lib.ExoMediaPlayerImplementation;

/**
 * Makes the players of sound files, through ExoPlayer.
 */
public class MediaPlayerImplementationFactory {
	public interface Builder {
		MediaPlayerImplementation create(Context context);
	}

	/**
	 * Fixed when the class loads, so every create call uses this same builder.
	 */
	private static final Builder builder = ExoMediaPlayerImplementation.factoryBuilder;

	public static MediaPlayerImplementation create(Context context) {
		return builder.create(context);
	}
}
