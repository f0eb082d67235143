/*
 * Lets the user preview image filters on a downscaled copy, then either return with no filter or
 * start FilterApplyTask for the chosen one. onCreate reads the source, target and current filter
 * from the intent, preselects the matching palette entry and waits for the preview to report its
 * bitmaps through BitmapsAllocatedHandler. selectFilter redraws the preview for a palette choice.
 * applyOrFinish ends the screen or starts the full work. The ad view is paused, resumed and
 * destroyed along with the activity.
 */
package com.ixneren.imagefilters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.ads.lib.AdManager;
import com.ixneren.collagemaker.lib.R;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.HorizontalIconListView;
import com.ixneren.common.android.IconInfo;
import com.ixneren.common.android.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterImageActivity extends AppCompatActivity {
	/**
	 * Builds the intent that opens this screen. Its result (RESULT_OK) holds the filtered file's
	 * path in "b" and the filter name in "c"; both are missing when "no filter" was chosen.
	 */
	public static class IntentBuilder {
		private final Intent intent;

		public IntentBuilder(Context context) {
			intent = new Intent(context, FilterImageActivity.class);
		}

		/** The unfiltered source file. */
		public IntentBuilder setSourceFilePath(String sourceFilePath) {
			intent.putExtra("sfp", sourceFilePath);
			return this;
		}

		/** The current filtered file, if any. */
		public IntentBuilder setFilteredFilePath(String filteredFilePath) {
			intent.putExtra("ffp", filteredFilePath);
			return this;
		}

		/** The current filter name, if any. */
		public IntentBuilder setFilterId(String filterId) {
			intent.putExtra("fid", filterId);
			return this;
		}

		/** Where the filtered image is written. */
		public IntentBuilder setTargetFilePath(String targetFilePath) {
			intent.putExtra("tfp", targetFilePath);
			return this;
		}

		public Intent build() {
			return intent;
		}
	}

	static final String TAG = FilterImageActivity.class.getSimpleName();

	/**
	 * One entry per FilterType constant in declaration order; the palette shows this order, and
	 * the code treats index 0 as no filter, so the first constant fills that role.
	 */
	static List<FilterItem> filterItems = new ArrayList<FilterItem>();
	static {
		for (FilterType filter: FilterType.values()) {
			filterItems.add(new FilterItem(new IconInfo(filter.getIconResId()), filter));
		}
	}


	private FilterImageView previewView;
	private View progressBar;


	String sourceFilePath;
	String targetFilePath;

	private HorizontalIconListView filterPalette;

	private View adView;

	/**
	 * Position in filterItems currently chosen; 0 means no filter.
	 */
	int selectedIndex;
	/**
	 * Set to true once applyOrFinish starts the filter task.
	 */
	boolean applyingFilter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_image);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		previewView = (FilterImageView) findViewById(R.id.preview);
		progressBar = findViewById(R.id.progress_bar);

		filterPalette = (HorizontalIconListView) findViewById(R.id.palette_filters);
		List<IconInfo> icons = new ArrayList<IconInfo>(filterItems.size());
		for (FilterItem filterItem: filterItems) {
			icons.add(filterItem.icon);
		}
		filterPalette.setIcons(icons);

		selectedIndex = 0;
		filterPalette.setOnIconClickListener(new IconClickListener(this));

		findViewById(R.id.ok).setOnClickListener(new OkClickListener(this));
		findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this));

		Bundle extras = getIntent().getExtras();
		sourceFilePath = extras.getString("sfp");
		targetFilePath = extras.getString("tfp");

		final String filterName = extras.getString("fid");


		// In onCreate the view has normally not been laid out, so loading waits for onSizeChanged.
		previewView.setSourceBitmapPath(sourceFilePath);

		// Matched against FilterType.name(); null or a name with no match leaves the selection at
		// index 0.
		if (filterName != null) {
			for (int i = 0; i < filterItems.size(); i++) {
				if (filterItems.get(i).filter.name().equals(filterName)) {
					selectedIndex = i;
					break;
				}
			}
		}

		filterPalette.setSelectedIndex(selectedIndex);

		previewView.setOnBitmapsAllocatedListener(new BitmapsAllocatedHandler(this));

		// Kept so the lifecycle methods below pause, resume and destroy the same ad view.
		adView = AdManager.createAdView(this);
	}

	final void showFilterError() {
		UiUtil.showError(this, R.string.error_applying_filter);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onStart() {
		super.onStart();
		AnalyticsFactory.getInstance().onActivityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsFactory.getInstance().onActivityStop(this);
	}

	@Override
	public void onPause() {
		AdManager.pause(adView);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdManager.resume(adView);
	}

	@Override
	protected void onDestroy() {
		AdManager.destroy(adView);
		super.onDestroy();
	}

	final void applyOrFinish() {
		// Index 0 returns RESULT_OK with an empty intent, so the caller finds no "b" or "c" extra;
		// any other index shows the progress bar, frees the preview bitmaps and hands the work to
		// FilterApplyTask.
		if (selectedIndex==0) {
			//no filter
			Intent result = new Intent();
			setResult(RESULT_OK, result);
			AnalyticsFactory.getInstance().logEvent("filterUsed", "none");

			finish();
		} else {
			progressBar.setVisibility(View.VISIBLE);
			applyingFilter = true;
			// After this the preview's bitmaps are null, so it draws nothing, and selectFilter
			// needs them reloaded before it can run again.
			previewView.recycleBitmaps();

			new FilterApplyTask(this).executeTask(new Void[0]);
		}
	}

	/**
	 * Updates the palette and selectedIndex before rendering, so if the filter throws, the new
	 * index is already recorded while the preview keeps its previous display mode. Any index other
	 * than 0 needs the preview bitmaps allocated.
	 */
	void selectFilter(int filterIndex) throws ImageFilterException {
		DebugLog.getInstance().log("applyFilter->position=" + filterIndex);
		filterPalette.setSelectedIndex(filterIndex);
		selectedIndex = filterIndex;

		if (filterIndex==0) {
			//no filter
			previewView.setShowFiltered(false);

		} else {
			FilterItem filterItem = filterItems.get(filterIndex);
			renderFilter(previewView.getSourceBitmap(), previewView.getFilteredBitmap(), filterItem);
			previewView.setShowFiltered(true);
		}
	}


	/**
	 * Erases the target to transparent, copies the source into it and filters the copy in place,
	 * so the source stays unfiltered and each selection starts from the original pixels.
	 */
	private void renderFilter(Bitmap source, Bitmap target, FilterItem filterItem) throws ImageFilterException {
		target.eraseColor(0);
		Canvas canvas = new Canvas(target);
		canvas.drawBitmap(source, 0, 0, null);
		applyFilterToBitmap(target, filterItem);
	}

	private void applyFilterToBitmap(Bitmap bitmap, FilterItem filterItem) throws ImageFilterException {
		ImageFilter filter = ImageFilter.forType(filterItem.filter);
		filter.apply(this, bitmap, null);
	}

}
