/*
 * Builds its whole view tree in code inside the given parent: a top row with a horizontally
 * scrolling pack strip and an optional more button, and a grid below. reload pulls the installed
 * stickers of the mode's type, sorted by pack id, and rebuilds the strip. showPack then refills
 * the stickers list that the grid adapter draws and that grid taps index into. Taps go to the
 * listener set later and are ignored while it is null.
 */
package com.ixneren.content.packs.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.collagemaker.lib.R;
import com.ixneren.common.android.ImageGridAdapter;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.android.collagemaker.ImageLoader;
import com.ixneren.common.android.media.model.Sticker;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.packs.InstalledContentItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fills a panel with the installed stickers: a row of sticker packs, the chosen pack's stickers
 * as a grid, and optionally a button to get more packs.
 */
public class StickersGridController {
	public enum Mode {
		STATIC_STICKERS,
		ANIMATED_STICKERS
	}

	public interface OnStickerClickListener {
		/** A sticker was tapped. */
		void onStickerClick(Sticker sticker);

		/** More sticker packs are wanted. */
		void onMoreStickersClick(Mode mode);
	}

	private final Mode mode;
	private final LinearLayout packRow;
	/**
	 * Passed to the adapter and refilled in place by showPack, so grid positions and this list
	 * stay in step; onItemClick reads it by position.
	 */
	private final List<Sticker> stickers = new ArrayList<Sticker>();
	private final BaseAdapter adapter;
	private final int cellSize;
	/**
	 * A TreeMap keeps pack ids in sorted order, which fixes both the strip's order and the pack
	 * chosen by default.
	 */
	private Map<String, List<Sticker>> stickersByPack = new TreeMap<String, List<Sticker>>();
	private String packId;
	private OnStickerClickListener listener;

	public StickersGridController(final Context context, ViewGroup parent, boolean showMoreButton, Mode mode) {
		this.mode = mode;
		// Used both as the grid's column width and as the size that sticker bitmaps are loaded at.
		cellSize = (int) context.getResources().getDimension(R.dimen.d);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout topRow = new LinearLayout(context);
		HorizontalScrollView packScroll = new HorizontalScrollView(context);
		packRow = new LinearLayout(context);
		packScroll.addView(packRow);
		// Zero width with weight 1 lets the pack strip take whatever width the more button leaves.
		topRow.addView(packScroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (showMoreButton) {
			Button moreButton = new Button(context);
			moreButton.setText(R.string.editor_more);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onMoreStickersClick(StickersGridController.this.mode);
					}
				}
			});
			topRow.addView(moreButton);
		}
		layout.addView(topRow);

		GridView grid = new GridView(context);
		grid.setColumnWidth(cellSize);
		grid.setNumColumns(GridView.AUTO_FIT);
		adapter = new StickersAdapter(context);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (listener != null) {
					listener.onStickerClick(stickers.get(position));
				}
			}
		});
		// Zero height with weight 1 makes the grid fill the space under the top row.
		layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		parent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// packId is still null here, so the first pack in sorted order is shown, or none if no
		// stickers are installed.
		reload(context);
	}

	/** Sets the listener. */
	public void setOnStickerClickListener(OnStickerClickListener listener) {
		this.listener = listener;
	}

	/** Reloads the installed sticker packs, keeping the chosen pack if it is still there. */
	public void reload(final Context context) {
		ContentItem.Type type = mode == Mode.STATIC_STICKERS ? ContentItem.Type.STICKER : ContentItem.Type.ANIMATED_STICKER;
		stickersByPack = new TreeMap<String, List<Sticker>>(InstalledContentItems.getInstance(context).getStickersByPack(type));
		packRow.removeAllViews();
		int padding = (int) UnitsHelper.dpToPixels(context, 8);
		for (final String id : stickersByPack.keySet()) {
			TextView packView = new TextView(context);
			packView.setText(id);
			packView.setPadding(padding, padding, padding, padding);
			packView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPack(id);
				}
			});
			packRow.addView(packView);
		}
		// && binds tighter than ||: the current pack is kept if it still exists; with no packs the
		// old packId is passed and shows nothing; otherwise the first sorted id is picked. For
		// example, with packs animals and food, a packId of zoo that is gone gives animals.
		showPack(packId != null && stickersByPack.containsKey(packId) || stickersByPack.isEmpty() ? packId : stickersByPack.keySet().iterator().next());
	}

	/** Shows the stickers of the pack. */
	public void showPack(String packId) {
		// The id is stored even when it has no entry, which leaves the grid empty.
		this.packId = packId;
		stickers.clear();
		List<Sticker> packStickers = packId == null ? null : stickersByPack.get(packId);
		if (packStickers != null) {
			for (Sticker sticker : packStickers) {
				// Hidden stickers are kept out of the grid but stay in stickersByPack.
				if (!sticker.isHidden()) {
					stickers.add(sticker);
				}
			}
		}
		int index = 0;
		// reload added one strip child per key in the same sorted order, so the nth key matches
		// the nth child; only the shown pack's view is marked selected.
		for (String id : stickersByPack.keySet()) {
			packRow.getChildAt(index++).setSelected(id.equals(packId));
		}
		adapter.notifyDataSetChanged();
	}

	/** The shown pack's id, or null. */
	public String getPackId() {
		return packId;
	}

	private class StickersAdapter extends ImageGridAdapter<Sticker> {
		StickersAdapter(Context context) {
			super(context, stickers, StickersGridController.this.cellSize, ImageView.ScaleType.FIT_CENTER);
		}

		@Override
		protected String getPath(Sticker sticker) {
			return "sticker:" + sticker.getUri().toString();
		}

		@Override
		protected Bitmap loadBitmap(String path) {
			return ImageLoader.loadBitmap(context, path, cellSize, 0.4f, null, null);
		}
	}
}
