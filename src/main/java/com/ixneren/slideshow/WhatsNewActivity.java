package com.ixneren.slideshow;

import android.app.Activity;

/**
 * The "what's new" screen of the slideshow library.
 */
public class WhatsNewActivity extends Activity {
	/**
	 * The preference that records that the user has seen the news.
	 */
	static final String SHOWN_PREF_KEY = "kwns";
}
