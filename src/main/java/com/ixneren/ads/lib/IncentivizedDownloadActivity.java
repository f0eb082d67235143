/*
 * Shows one randomly picked incentivized offer from AdManager's offer manager, fills the layout
 * with its image, title, description and free badge, and tells the user which reward they get for
 * installing it. The reward is a string resource id passed as the "epi" extra. openStore appends
 * tracking parameters to the offer's click URL, records the download with AdManager, opens the URL
 * with ACTION_VIEW, logs the click and closes the screen. A back press logs its own event before
 * the normal back handling.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.AppUtils;
import com.ixneren.common.android.Tracker;

public class IncentivizedDownloadActivity extends Activity {
	Offer offer;
	Tracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adslib_incentivized_download_activity);
		
		// Every later step, including openStore and onBackPressed, reads this offer, so a null
		// result fails at the first offer.getId() call.
		offer = AdManager.getInstance().getOfferManager().getRandomIncentivizedOffer();
		
		tracker = Tracker.get(this);
		tracker.setScreenName("IncentivizedDownloadActivity");
		tracker.logEvent("IncentivizedOffer", "Shown", offer.getId(), null);
		
		Bundle extras = getIntent().getExtras();
		// The extra holds a string resource id, not text; it is resolved with getString below and
		// substituted into the template, so the intent must carry a valid "epi" id.
		int episode = extras.getInt("epi"); 
		
		String freeToGetResTemplate = getResources().getString(R.string.download_free_app_to_get_goods);
		String freeToGetText = String.format(freeToGetResTemplate, getResources().getString(episode));
		
		TextView productFree = (TextView) findViewById(R.id.product_text);
		productFree.setText(freeToGetText);
		
		TextView titleText = (TextView) findViewById(R.id.appTitle);
		TextView descText = (TextView) findViewById(R.id.appDesc);
		TextView freeText = (TextView) findViewById(R.id.free);
		
		ImageView appImage = (ImageView) findViewById(R.id.appImage);
		
		Button appButton = (Button) findViewById(R.id.appButton);
		appButton.setOnClickListener(new AppButtonClickListener(this));
		
		// The image "URL" is passed to decodeFile, so it must be a local file path. AppLog.assertTrue
		// asserts that decoding succeeded.
		Bitmap bitmap = BitmapFactory.decodeFile(offer.getImageUrl());
		// decodeFile returns null when the path cannot be decoded; the assertion reports that case
		// before the image is set.
		AppLog.assertTrue(null != bitmap);
		appImage.setImageBitmap(bitmap);
		
		titleText.setText(offer.getTitle());
		descText.setText(offer.getDescription());
		
		// INVISIBLE rather than GONE keeps the badge's space in the layout, so paid and free
		// offers lay out the same.
		freeText.setVisibility(offer.isFree() ? View.VISIBLE : View.INVISIBLE);
		
		Button downloadButton = (Button) findViewById(R.id.download);
		downloadButton.setOnClickListener(new DownloadClickListener(this));

		Button notNowButton = (Button) findViewById(R.id.notNow);
		notNowButton.setOnClickListener(new NotNowClickListener(this));
	}
	
	final void openStore() {
		String additionalParams = TrackingParams.get("IncentivizedDownload", AppUtils.getAppPackageName(this), null);
		
		// The tracking string is concatenated as is; no separator is added here.
		String downloadUrl = offer.getClickUrl() + additionalParams;
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));

		AdManager adManager = AdManager.getInstance();
		// The download is recorded before startActivity, so it is kept even if starting the viewer
		// throws, while the DownloadClicked event is logged only after a successful start.
		adManager.recordDownload(this, offer.getId());
		
		startActivity(intent);
		tracker.logEvent("IncentivizedOffer", "DownloadClicked", offer.getId(), null);
		finish();
	}

	@Override
	public void onBackPressed() {
		tracker.logEvent("IncentivizedOffer", "BackClicked", offer.getId(), null);
		super.onBackPressed();
	}
}
