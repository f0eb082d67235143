/*
 * Shows the what's-new text and records in the preferences that it was seen, which turns
 * hasUnseenNews false. Other activities start it through show.
 */
package com.ixneren.slideshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixneren.slideshow.lib.R;

/**
 * The "what's new" screen of the slideshow library.
 */
public class WhatsNewActivity extends Activity {
	/**
	 * The preference that records that the user has seen the news.
	 */
	static final String SHOWN_PREF_KEY = "kwns";

	static void show(Activity activity) {
		activity.startActivity(new Intent(activity, WhatsNewActivity.class));
	}

	static boolean hasUnseenNews(Context context) {
		return !Prefs.getInstance(context).isWhatsNewShown();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView news = new TextView(this);
		news.setText(R.string.whats_new_text);
		// 16 dp of padding turned into pixels: 48 px at density 3.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		news.setPadding(padding, padding, padding, padding);
		setContentView(news);
		Prefs prefs = Prefs.getInstance(this);
		// Marked on every onCreate, including re-creation.
		prefs.markWhatsNewShown();
		prefs.saveAsync();
	}
}
