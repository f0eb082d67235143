package com.ixneren.slideshow;

import java.util.Locale;

/**
 * Video files among the slideshow's media.
 */
public class VideoSupportUtil {
	/**
	 * Whether the path names a video file, by its extension.
	 */
	public static boolean isVideoFile(String path) {
		if (path == null) {
			return false;
		}
		String p = path.toLowerCase(Locale.US);
		return p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".webm") || p.endsWith(".mkv") || p.endsWith(".mov");
	}
}
