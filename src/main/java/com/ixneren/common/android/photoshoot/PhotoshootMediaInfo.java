package com.ixneren.common.android.photoshoot;

import com.ixneren.common.android.image.MediaInfo;

/**
 * A photo or video of a photoshoot, by its file.
 */
public interface PhotoshootMediaInfo extends MediaInfo {
	String getPath();
}
