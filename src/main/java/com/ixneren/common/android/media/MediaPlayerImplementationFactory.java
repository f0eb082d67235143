package com.ixneren.common.android.media;

import android.content.Context;

/**
 * Makes the players of sound files.
 */
public class MediaPlayerImplementationFactory {
	public interface Builder {
		MediaPlayerImplementation create(Context context);
	}
}
