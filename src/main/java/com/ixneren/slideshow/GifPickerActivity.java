/*
 * Lets the user browse trending GIFs or search for them in a grid, then turns the chosen one into
 * an animated sticker whose id is returned to the caller. Trending or search pages are fetched on
 * background tasks into searchResult and appended to gifObjects, which the grid adapter renders.
 * Binding near the end of the list calls loadMoreGifs, which keeps fetching pages until
 * endReached, an error or a 200-item cap stops it. Preview files live in a DiskCache and are
 * downloaded per cell, and each holder's pendingPath tells stale callbacks apart. Selecting a cell
 * either reuses an existing sticker asset or downloads the GIF and converts it, then finishes with
 * RESULT_OK.
 */
package com.ixneren.slideshow;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.DiskCache;
import com.ixneren.common.android.DownloadCallback;
import com.ixneren.common.android.Downloader;
import com.ixneren.common.android.Files;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.common.android.media.model.Sticker;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.packs.InstalledContentItems;
import com.ixneren.slideshow.lib.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GifPickerActivity extends AppCompatActivity implements TextWatcher, TextView.OnEditorActionListener {

	/**
	 * Renders the outer activity's gifObjects list; binding reads diskCache, so it relies on
	 * onCreate having created the cache first.
	 */
	class GifGridAdapter extends RecyclerView.Adapter {

		private GifGridAdapter() {
		}

		@Override
		public int getItemCount() {
			return gifObjects.size();
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
			RecyclerViewHolder holder = (RecyclerViewHolder) viewHolder;
			// Cache key for an item's preview, e.g. id "abc" gives "preview_abc.gif".
			String filename = getPreviewFileName(gifObjects.get(position).id);

			final String path = diskCache.getFilePath(filename);
			File file = new File(path);
			if (file.exists()) {
				// 7200000 ms is two hours, the same age onStop passes to expireOlderThan; an older
				// preview is dropped from the cache so that it is downloaded again.
				if (file.lastModified() + 7200000L < System.currentTimeMillis()) {
					diskCache.remove(filename);
				}
			}

			// Existence is checked again because the removal above may have deleted the file.
			if(file.exists()) {
				holder.bindGif(path);
				holder.pendingPath = null;
			} else {
				// Clearing the view first keeps a recycled holder from showing the previous item's
				// GIF while the new preview downloads.
				holder.bindGif(null);
				// Downloads the item's preview URL straight to its cache path; on success the bind
				// is posted through AndroidUtil.runOnUiThread rather than done inside the
				// callback.
				Downloader downloader = new Downloader(gifObjects.get(position).previewUrl, path, null, true, new DownloadCallback<String>() {
					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onBytesRead(int readSoFar) {
					}

					@Override
					public void onSuccess(String value) {
						// Holders are recycled. pendingPath holds the path of the latest download
						// for this holder, so a callback for an earlier binding only removes a file
						// that is not a valid gif.
						if(!path.equals(holder.pendingPath)) {
							if (!GifHelper.isValidGif(path)) {
								FileUtil.deleteRecursively(path);
							}
							return;
						}

						holder.pendingPath = null;
						// Only a file that GifHelper accepts is shown; an invalid one is logged,
						// reported and deleted, so the next bind of that item downloads it again.
						if (GifHelper.isValidGif(path)) {
							AndroidUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									holder.bindGif(path);
								}
							});
						} else {
							IOException error = new IOException("Failed to validate gif: " + path);
							Log.error(LOG_TAG, "Gif validation error for: ", error);
							HandledExceptionLoggerFactory.getLogger().logException(error);
							FileUtil.deleteRecursively(path);
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						// A failed download for an earlier binding only deletes its partial file;
						// for the current binding the error is also logged and reported, and the
						// cell stays empty.
						if(!path.equals(holder.pendingPath)) {
							FileUtil.deleteRecursively(path);
							return;
						}
						holder.pendingPath = null;
						Log.error(LOG_TAG, "download Error: ", throwable);
						HandledExceptionLoggerFactory.getLogger().logException(throwable);
						FileUtil.deleteRecursively(path);
					}
				});
				// Set after the downloader is built but before it starts, so every callback of
				// this download finds its path equal to pendingPath; a later bind of the same
				// holder overwrites it and marks this download as stale.
				holder.pendingPath = path;
				AndroidUtil.runInBackground(downloader);
			}
			// load more entries
			if (position >= gridAdapter.getItemCount() - 2) {
				loadMoreGifs();
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = getLayoutInflater().inflate(R.layout.k, parent, false);
			final RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(itemView);
			// The position is read at click time, not bind time, so the click maps to the item the
			// holder shows now.
			recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectGif(recyclerViewHolder.getAdapterPosition());
				}
			});
			return recyclerViewHolder;
		}
	}

	/**
	 * Holds a cell's GIF view and pendingPath, the cache path of the preview download most
	 * recently started for it, or null when none is outstanding.
	 */
	static class RecyclerViewHolder extends RecyclerView.ViewHolder {
		GifImageView gifView;
		String pendingPath;

		private RecyclerViewHolder(View itemView) {
			super(itemView);
			gifView = (GifImageView) itemView.findViewById(R.id.U);
		}
		void bindGif(String path) {
			gifView.setSource(path);
		}
	}


	static final String LOG_TAG = GifPickerActivity.class.getSimpleName();

	/**
	 * Latest page from GifHelper; its pagination and queryMode set the offset and mode of the next
	 * loadMoreGifs fetch. Written by the fetch's background task, read on the UI thread.
	 */
	private GifHelper.GifSearchResult searchResult = null;
	/**
	 * Items backing the grid; cleared when a page at offset 0 arrives and appended to for later
	 * pages.
	 */
	private List<GifHelper.GifObject> gifObjects = new ArrayList<>();
	/**
	 * True from the start of fetchGifs until its onPostExecute, so page loads never overlap.
	 */
	private boolean isLoading = false;
	private EditText searchEditText;
	private View clearButton;
	private TextView statusTextView;
	private String searchQuery;
	private RecyclerView gifRecyclerView;
	private GifGridAdapter gridAdapter;
	/**
	 * Set when the last page arrives, when a fetch fails and when trending is loaded; only
	 * search() resets it.
	 */
	private boolean endReached;
	private DiskCache diskCache;
	/**
	 * False until a page at offset 0 has been received; paging waits for it.
	 */
	private boolean firstPageLoaded = false;
	private View loadingView;

	/**
	 * Extra key for the chosen sticker id; callers read it back through getResultStickerId.
	 */
	private static final String RESULT_STICKER_ID = "sticker_id_out";

	/**
	 * Prepends up to 24 stickers from the installed "gif_virtual_pack_id" animated pack, walking
	 * that list from its last entry backwards. The items carry only an id, so they rely on their
	 * previews already being cached.
	 */
	private void addInstalledGifs() {
		//add some installed gifs to trending
		List<Sticker> installedAnimatedStickers = (List) InstalledContentItems.getInstance(GifPickerActivity.this)
				.getStickersByPack(ContentItem.Type.ANIMATED_STICKER).get("gif_virtual_pack_id");
		if(installedAnimatedStickers != null && !installedAnimatedStickers.isEmpty()) {
			List<GifHelper.GifObject> installedGifs = new ArrayList<GifHelper.GifObject>();

			int numberOfGifsToAdd = 24;
			for(int i=0; i<installedAnimatedStickers.size() && installedGifs.size() < numberOfGifsToAdd; i++) {
				Sticker sticker = installedAnimatedStickers.get(installedAnimatedStickers.size()-1 - i);
				String stickerId = sticker.getId();
				//only add ones that are in cache to avoid downloads
				String previewFileName = getPreviewFileName(stickerId);
				if(diskCache.contains(previewFileName)) {
					GifHelper.GifObject gifObject = new GifHelper.GifObject();
					gifObject.id = stickerId;
					installedGifs.add(gifObject);
				}
			}
			// Inserted at index 0 so installed stickers appear ahead of the fetched trending
			// items.
			gifObjects.addAll(0, installedGifs);
		}
	}

	/**
	 * Fits as many 160 dp cells as the content width allows, rounded down, and at least one. If
	 * 160 dp is 480 px, a 1080 px width gives 2.25, so 2 columns; a width of 0 gives 1.
	 */
	private int getColumnCount() {
		int gifWidth = (int)UnitsHelper.dpToPixels(GifPickerActivity.this, 160.0f);
		int contentAreaWidth = findViewById(android.R.id.content).getWidth();
		int numberOfItems = (int)((float)contentAreaWidth / (float)gifWidth);
		return Math.max(numberOfItems, 1);
	}

	private void clearSearch() {
		searchQuery = "";
		searchEditText.setText("");
		clearButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Converts the downloaded GIF at stickerPath into an animated sticker off the UI thread,
	 * treating an already existing sticker as success. On success the id is returned with
	 * RESULT_OK; on failure the error is logged and a toast shown. The activity finishes in both
	 * cases.
	 */
	private void createStickerFromGif(final String stickerPath, final String stickerId) {
		new AsyncTask<String,Void,Boolean>() {
			// Taken from the task's params in doInBackground and read in onPostExecute to build
			// the result.
			private String stickerId;
			@Override
			protected Boolean doInBackground(String... params) {
				String path = params[0];
				stickerId = params[1];
				GifHelper.ConversionResult conversionResult = GifHelper.createAnimatedSticker(GifPickerActivity.this, stickerId, path);

				if (conversionResult == GifHelper.ConversionResult.SUCCESS || conversionResult == GifHelper.ConversionResult.STICKER_ALREADY_EXISTS_ERROR) {
					return true;
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(result) {
					AnalyticsFactory.getInstance().logEvent("selectedGifSticker", "new");
					Intent output = new Intent();
					output.putExtra(RESULT_STICKER_ID, stickerId);
					setResult(RESULT_OK, output);
				} else {
					IOException error = new IOException("Failed to create animated sticker from gif: " + stickerId);
					Log.error(LOG_TAG, "Gif validation error for: ", error);
					HandledExceptionLoggerFactory.getLogger().logException(error);
					Toast.makeText(GifPickerActivity.this, R.string.j1, Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		}.execute(stickerPath, stickerId);
	}

	public static String getResultStickerId(Intent output) {
		return output.getStringExtra(GifPickerActivity.RESULT_STICKER_ID);
	}

	private static String getPreviewFileName(String id) {
		return "preview_" + id + ".gif";
	}

	private String getSearchText() {
		return searchEditText.getText().toString().trim();
	}

	private void hideKeyboard(Context context) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(),
				0);
	}

	/**
	 * Starts the next page only when no fetch is running, more pages remain, the first page has
	 * arrived and at most 200 items are listed. The next offset is the last page's offset plus its
	 * count, e.g. offset 24 with count 24 asks for offset 48; Math.max keeps it from going below
	 * 0.
	 */
	private void loadMoreGifs() {
		if(isLoading) {
			return;
		}
		if(endReached) {
			return;
		}
		if(!firstPageLoaded) {
			//wait for initial page to load before loading more
			return;
		}
		if(gifObjects.size() > 200) {
			return;
		}

		GifHelper.PaginationObject paginationObject = searchResult.pagination;
		int offset = Math.max(0, paginationObject.offset + paginationObject.count);
		fetchGifs(offset, searchResult.queryMode);
	}

	/**
	 * Shows the loading overlay, then either returns the existing sticker at once or downloads the
	 * full GIF to the app's GIF download path and hands that path to createStickerFromGif.
	 */
	private void selectGif(int pos) {
		showLoading();
		final String id = gifObjects.get(pos).id;

		//probably a duplicate. skip download
		String downloadedFilePath = Files.getAssetPath(this, AssetUri.fromExternal(id)) + ".png";
		// An earlier conversion is recognised by a file at the asset path for this id with ".png"
		// appended.
		if(FileUtil.exists(downloadedFilePath)) {
			AnalyticsFactory.getInstance().logEvent("selectedGifSticker", "reused");
			Intent output = new Intent();
			output.putExtra(RESULT_STICKER_ID, id);
			setResult(RESULT_OK, output);
			finish();
			return;
		}

		final String url = gifObjects.get(pos).url;
		final String directory = Files.getGifDownloadPath(this);
		Downloader downloader = new Downloader(url, directory, null, false, new DownloadCallback<String>() {
			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onBytesRead(int readSoFar) {

			}

			@Override
			public void onSuccess(String val) {
				createStickerFromGif(directory, id);
			}

			@Override
			public void onFailure(Throwable throwable) {
				// A download failure is logged, the overlay is hidden and a message is shown. No
				// result is set and the activity stays open.
				Log.error(LOG_TAG, "Failed to download gif.", throwable);
				hideLoading();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GifPickerActivity.this, R.string.j1, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

		AndroidUtil.runInBackground(downloader);
	}

	/**
	 * Requests one page off the UI thread and merges it on the UI thread. SEARCH pages through
	 * searchQuery starting at offset; TRENDING ignores the offset and asks for 24 items. isLoading
	 * is set here on the calling thread and cleared in onPostExecute.
	 */
	private void fetchGifs(final int offset, final GifHelper.QueryMode queryMode) {
		isLoading = true;
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				if (queryMode == GifHelper.QueryMode.SEARCH) {
					searchResult = GifHelper.search(GifPickerActivity.this, searchQuery, offset, 24);
				} else {
					searchResult = GifHelper.getTrending(GifPickerActivity.this, 24);
				}

				if (searchResult == null) {
					Log.error(LOG_TAG, "Failed to get search gif result.");
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				hideLoading();
				isLoading = false;

				if (success) {

					GifHelper.PaginationObject paginationObject = searchResult.pagination;
					// A page at offset 0 also marks the first page as loaded, which lets
					// loadMoreGifs start paging.
					if(paginationObject.offset == 0) {
						//new search
						gifObjects.clear();
						firstPageLoaded = true;
					}
					gifObjects.addAll(searchResult.gifs);

					// Installed GIFs are added only to trending lists, after the fetched items are
					// appended, so they still end up first.
					if(queryMode == GifHelper.QueryMode.TRENDING) {
						addInstalledGifs();
					}

					gridAdapter.notifyDataSetChanged();

					// The end is reached once offset plus count covers totalCount: with a total of
					// 50, offset 24 and count 24 give 48, not the end; the next page at 48 with
					// count 2 gives 50, the end.
					if (paginationObject.totalCount <= paginationObject.count + paginationObject.offset) {
						endReached = true;
					}

				} else {
					// A failure shows the error status only when nothing is listed, and in every
					// case stops further paging.
					if(gifObjects.size() == 0) {
						statusTextView.setText(R.string.k1);
					}
					endReached = true;
				}
			}
		}.execute();
	}

	/**
	 * Asks for the keyboard at once and again 100 ms later through the edit text's message queue.
	 */
	private void showKeyboard(Context context) {
		final InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
		searchEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
			}
		}, 100);


	}

	/**
	 * Posted to the UI thread so that download and task callbacks can call it.
	 */
	private void showLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Trending is loaded as a single page: endReached is set before the fetch, so loadMoreGifs
	 * never pages it. The status line joins two strings with " / ".
	 */
	private void loadTrending() {
		showLoading();
		gifObjects.clear();

		String status = getString(R.string.v) + " / " +
				getString(R.string.l1);
		statusTextView.setText(status);
		endReached = true;
		fetchGifs(0, GifHelper.QueryMode.TRENDING);
	}

	/**
	 * Blank queries are ignored. Otherwise the grid is emptied and redrawn at once, paging is
	 * re-enabled and the first page of results is fetched.
	 */
	private void search(String query) {
		if(query.trim().length() > 0) {
			showLoading();
			gifObjects.clear();
			gridAdapter.notifyDataSetChanged();
			statusTextView.setText("");
			searchQuery = query;
			endReached = false;
			fetchGifs(0, GifHelper.QueryMode.SEARCH);
		}
	}

	private void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The clear button is visible only while the trimmed text is non-empty.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String query = getSearchText();
		clearButton.setVisibility(query.length() == 0 ? View.INVISIBLE : View.VISIBLE);
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j);
		loadingView = findViewById(R.id.g1);
		clearButton = findViewById(R.id.s);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearSearch();
				showKeyboard(GifPickerActivity.this);
			}
		});

		searchEditText = (EditText)findViewById(R.id.j1);
		// clearSearch uses both clearButton and searchEditText, so it runs only after both are
		// looked up.
		clearSearch();
		searchEditText.setOnEditorActionListener(this);
		searchEditText.addTextChangedListener(this);
		statusTextView = (TextView)findViewById(R.id.T);
		gifRecyclerView = (RecyclerView) findViewById(R.id.S);
		gifRecyclerView.setHasFixedSize(true);

		gridAdapter = new GifGridAdapter();
		gifRecyclerView.setAdapter(gridAdapter);

		// The column count depends on the laid-out content width, so the layout manager is created
		// on the first global layout. The listener removes itself and runs once.
		gifRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				gifRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int numColumns = getColumnCount();

				GridLayoutManager layoutManager = new GridLayoutManager(GifPickerActivity.this, numColumns);
				gifRecyclerView.setLayoutManager(layoutManager);
			}
		});

		try {
			diskCache = new DiskCache(this, "gif_cache");
		} catch (IOException e) {
			Log.error(LOG_TAG, "Can't init disk cache: " + e.getLocalizedMessage());
			HandledExceptionLoggerFactory.getLogger().logException(e);
			// finish() does not stop onCreate, so it returns here.
			finish();
			return;
		}

		//schedule trending gifs load on start
		Handler handler = new Handler();
		// Reached only when the disk cache was created, which binding needs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadTrending();
			}
		}, 100);

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The Search and Done IME actions, or an Enter key going down, run a search and consume
		// the event. The event can be null for IME actions, hence the null check.
		if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
				(actionId == EditorInfo.IME_ACTION_DONE) ||
				(event != null &&
						event.getAction() == KeyEvent.ACTION_DOWN &&
						event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			hideKeyboard(this);

			String query = getSearchText();
			search(query);

			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is hidden through the edit text's window token whenever the screen is
		// paused.
		hideKeyboard(this);
	}

	@Override
	protected void onStart() {
		AnalyticsFactory.getInstance().onActivityStart(this);
		super.onStart();
		// isLoading is kept across stops; a running fetch clears it when it completes.
	}

	@Override
	protected void onStop() {
		AnalyticsFactory.getInstance().onActivityStop(this);
		//expire preview files after 2 hours
		diskCache.expireOlderThan(2L * 60L * 60L * 1000);

		hideKeyboard(this);
		super.onStop();
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
}
