package com.ixneren.slideshow;

/**
 * Build-time switches of the slideshow app.
 */
class Flags {
	/**
	 * The slideshow app's photo picker lists do not bounce at their ends.
	 */
	static boolean shouldPreventOverscroll() {
		return true;
	}
}
