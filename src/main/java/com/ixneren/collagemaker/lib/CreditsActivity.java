/*
 * Shows the bundled open-source license text in a WebView, with an up button in the action bar
 * that closes the screen and analytics start and stop calls tied to the visible lifecycle.
 */
package com.ixneren.collagemaker.lib;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.common.android.AnalyticsFactory;

public class CreditsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/Opensource_licenses.txt");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up button closes this screen, back to the one that opened it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onStart() {
		// Reported on each start; onStop reports the matching stop.
		AnalyticsFactory.getInstance().onActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		AnalyticsFactory.getInstance().onActivityStop(this);
		super.onStop();
	}

}
