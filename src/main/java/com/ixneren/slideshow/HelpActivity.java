/*
 * Help screen with a banner ad and two items. Tapping either item logs an analytics event and
 * finishes with RESULT_OK and an int "more_actions" extra: 101 for the first item, 100 for
 * support. The caller acts on that value. The banner manager follows the activity's pause, resume
 * and destroy.
 */
package com.ixneren.slideshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.slideshow.lib.R;

public class HelpActivity extends AppCompatActivity {
	private BannerManager bannerManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.l);

		// Created once per activity and released in onDestroy.
		bannerManager = BannerManager.create(this);

		findViewById(R.id.Z).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsFactory.getInstance().logEvent("helpItemClicked", "faq");

				Intent intent = new Intent();
				// The caller tells the two items apart only by this value.
				intent.putExtra("more_actions", 101);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// SUPPORT
		findViewById(R.id.a0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsFactory.getInstance().logEvent("helpItemClicked", "support");
				Intent intent = new Intent();
				intent.putExtra("more_actions", 100);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		bannerManager.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		bannerManager.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		bannerManager.resume();
	}

	@Override
	protected void onStart() {
		AnalyticsFactory.getInstance().onActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		AnalyticsFactory.getInstance().onActivityStop(this);
		super.onStop();
	}
}
