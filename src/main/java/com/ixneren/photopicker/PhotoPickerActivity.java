/*
 * Builds its screen in code: a grid of photo paths read from the media store, newest first, plus a
 * done button only in multi-pick mode. The selected list is the shared state. onCreate fills it
 * from saved state or the launching intent, taps toggle it, the adapter reads it to highlight
 * cells, and returnSelection sends it back or cancels when it holds too few. IntentBuilder puts in
 * the extras onCreate reads, such as the single flag, title and starting selection.
 */
package com.ixneren.photopicker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.collagemaker.lib.R;
import com.ixneren.common.android.BitmapUtil;
import com.ixneren.common.android.ImageGridAdapter;
import com.ixneren.common.android.UnitsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's photos, newest first, and lets the user pick one or several. The result
 * (RESULT_OK) holds the picked file paths, in picking order, in "images".
 */
public class PhotoPickerActivity extends AppCompatActivity {
	/**
	 * Also the key of the selection in saved instance state.
	 */
	private static final String EXTRA_SELECTED = "com.ixneren.photopicker.selected";
	private static final String EXTRA_TITLE = "com.ixneren.photopicker.title";
	private static final String EXTRA_TAB = "com.ixneren.photopicker.tab";
	private static final String EXTRA_SINGLE = "com.ixneren.photopicker.single";
	private static final String EXTRA_OUTPUT_DIR = "com.ixneren.photopicker.output_dir";
	/** The fewest photos to pick; fewer end the picker as cancelled. */
	private static final String EXTRA_MIN_NUMBER_OF_IMAGES = "com.ixneren.photopicker.emni";

	public static class IntentBuilder {
		/** The sources the picker can show images from. */
		public enum TabName {
			GALLERY,
			FACEBOOK,
			INSTAGRAM,
			SEARCH
		}

		private final Intent intent;

		/**
		 * @param outputDir where images that the picker itself makes (rather than finds) are saved
		 */
		public IntentBuilder(Context context, String outputDir) {
			intent = new Intent(context, PhotoPickerActivity.class);
			intent.putExtra(EXTRA_OUTPUT_DIR, outputDir);
		}

		/** The paths picked already; the picker starts with them picked. */
		public IntentBuilder setSelectedPaths(ArrayList<String> selectedPaths) {
			// Shown paths in this list start highlighted, and later taps are appended after them.
			intent.putStringArrayListExtra(EXTRA_SELECTED, selectedPaths);
			return this;
		}

		/** The screen title. */
		public IntentBuilder setTitle(String title) {
			intent.putExtra(EXTRA_TITLE, title);
			return this;
		}

		/** The source shown first. */
		public IntentBuilder setTab(TabName tab) {
			intent.putExtra(EXTRA_TAB, tab.name());
			return this;
		}

		/** Picks one image: a tap returns it at once. */
		public IntentBuilder setSingleSelection() {
			intent.putExtra(EXTRA_SINGLE, true);
			return this;
		}

		public Intent build() {
			return intent;
		}
	}

	/**
	 * Grid data in query order; the adapter is given this same list, so loadPhotos fills it and
	 * then notifies.
	 */
	private final List<String> paths = new ArrayList<String>();
	private ArrayList<String> selected;
	private boolean single;
	/**
	 * 96 dp in pixels, used as column width, thumbnail decode size and base for the selection
	 * padding.
	 */
	private int cellSize;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		single = intent.getBooleanExtra(EXTRA_SINGLE, false);
		// Saved state takes precedence, so a recreated picker keeps the user's taps instead of
		// restarting from the caller's list; a missing list becomes an empty one below.
		selected = savedInstanceState != null ? savedInstanceState.getStringArrayList(EXTRA_SELECTED)
				: intent.getStringArrayListExtra(EXTRA_SELECTED);
		if (selected == null) {
			selected = new ArrayList<String>();
		}
		if (intent.getStringExtra(EXTRA_TITLE) != null) {
			setTitle(intent.getStringExtra(EXTRA_TITLE));
		}
		cellSize = (int) UnitsHelper.dpToPixels(this, 96);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		GridView grid = new GridView(this);
		grid.setColumnWidth(cellSize);
		// AUTO_FIT fits as many cellSize-wide columns as the width allows.
		grid.setNumColumns(GridView.AUTO_FIT);
		adapter = new PhotosAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPhotoClick(paths.get(position));
			}
		});
		// Height 0 with weight 1 lets the grid take all the space the button leaves.
		layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		if (!single) {
			Button doneButton = new Button(this);
			doneButton.setText(R.string.picker_done);
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					returnSelection();
				}
			});
			layout.addView(doneButton);
		}
		setContentView(layout);
		// Must come after the adapter is set, since loadPhotos notifies it.
		loadPhotos();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(EXTRA_SELECTED, selected);
	}

	private void onPhotoClick(String path) {
		if (single) {
			// In single mode the tap replaces any preset selection, so the result holds just this
			// path.
			selected.clear();
			selected.add(path);
			returnSelection();
		} else {
			// remove returns false when the path was not selected, so one call both unselects and
			// detects a new pick. New picks are appended to keep picking order; for example,
			// tapping A, B, A leaves [B].
			if (!selected.remove(path)) {
				selected.add(path);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void returnSelection() {
		// The minimum defaults to 0, so without the extra any count, even an empty list, returns
		// RESULT_OK.
		if (selected.size() < getIntent().getIntExtra(EXTRA_MIN_NUMBER_OF_IMAGES, 0)) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent result = new Intent();
		result.putStringArrayListExtra("images", selected);
		setResult(RESULT_OK, result);
		finish();
	}

	private void loadPhotos() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
				MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the file path and the only column requested.
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		adapter.notifyDataSetChanged();
	}

	private class PhotosAdapter extends ImageGridAdapter<String> {
		PhotosAdapter() {
			super(PhotoPickerActivity.this, paths, PhotoPickerActivity.this.cellSize, ImageView.ScaleType.CENTER_CROP);
		}

		@Override
		protected String getPath(String path) {
			return path;
		}

		@Override
		protected Bitmap loadBitmap(String path) {
			// Decodes to the cell size so grid thumbnails stay small.
			return BitmapUtil.decode(path, cellSize, cellSize).getBitmap();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			String path = paths.get(position);
			// Padding and background are also reset for unselected cells because convertView may
			// be a recycled selected cell. A selected 96 px cell gets 8 px padding inside a blue
			// background.
			int padding = selected.contains(path) ? cellSize / 12 : 0;
			view.setPadding(padding, padding, padding, padding);
			view.setBackgroundColor(selected.contains(path) ? 0xFF33B5E5 : 0);
			return view;
		}
	}
}
