/*
 * Lays out a fixed number of cells side by side in a horizontal LinearLayout, with equal widths
 * and spacing between them. Items are set by column; an empty column gets a blank view so the
 * others keep their place. Each Item builds its own view and keeps it, which lets SelectableImage
 * redraw its selection without rebuilding the row.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.common.android.image.ImageViewDownloader;
import com.ixneren.slideshow.lib.R;

/**
 * A row of equal cells, each holding an item (an image, a button, an image with a caption).
 */
public class ItemsRowData extends RowData {
	/**
	 * One slot per column; a slot left null shows as blank space.
	 */
	private final Item[] items;
	private int spacing;
	/**
	 * 0 means square cells, as tall as they are wide.
	 */
	private int itemHeight;

	public ItemsRowData(int columns) {
		items = new Item[columns];
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	/**
	 * The height of the cells; by default they are square.
	 */
	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public void setItem(int column, Item item) {
		// The column must be below the count given to the constructor, or the array access throws.
		items[column] = item;
	}

	/**
	 * The width of a cell in a row of the given width.
	 */
	public static int getItemSize(Context context, int width, int columns, int spacing) {
		// Spacing falls only between cells, columns - 1 times. Example: width 1000, 3 columns,
		// spacing 10 gives (1000 - 20) / 3 = 326; integer division leaves the 2 spare pixels at
		// the end. The context is not used.
		return (width - spacing * (columns - 1)) / columns;
	}

	@Override
	protected View createContentView(Context context, int width) {
		LinearLayout layout = new LinearLayout(context);
		int size = getItemSize(context, width, items.length, spacing);
		int height = itemHeight > 0 ? itemHeight : size;
		for (int i = 0; i < items.length; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, height);
			// The first cell has no left margin, so the cells take columns × size + (columns - 1)
			// × spacing pixels.
			params.leftMargin = i == 0 ? 0 : spacing;
			View view = items[i] == null ? new View(context) : items[i].createView(context);
			layout.addView(view, params);
		}
		return layout;
	}

	/**
	 * Base of the cells. createView builds the content, attaches the click listener and keeps the
	 * view in the package-visible field so a subclass can update it later.
	 */
	public abstract static class Item {
		private View.OnClickListener onClickListener;
		/**
		 * Null until createView runs; after that it holds the latest view built.
		 */
		View view;

		public void setOnClickListener(View.OnClickListener listener) {
			onClickListener = listener;
		}

		abstract View createContentView(Context context);

		/**
		 * Final, so every item gets its click listener attached after its content is built.
		 */
		final View createView(Context context) {
			view = createContentView(context);
			if (onClickListener != null) {
				view.setOnClickListener(onClickListener);
			}
			return view;
		}
	}

	/**
	 * A thumbnail that can be selected, with an optional overlay icon.
	 */
	public static class SelectableImage extends Item {
		/**
		 * Only one image source is used, chosen in the order bitmap, resource, downloaded file;
		 * each constructor sets only one of them.
		 */
		private Bitmap bitmap;
		private int resId;
		private ImageViewDownloader downloader;
		private String path;
		private boolean selected;
		private int overlayResId;
		private View.OnLongClickListener onLongClickListener;

		public SelectableImage(Bitmap bitmap, boolean selected) {
			this.bitmap = bitmap;
			this.selected = selected;
		}

		public SelectableImage(int resId, boolean selected) {
			this.resId = resId;
			this.selected = selected;
		}

		public SelectableImage(ImageViewDownloader downloader, String path, boolean selected) {
			this.downloader = downloader;
			this.path = path;
			this.selected = selected;
		}

		public void setOverlayResId(int overlayResId) {
			this.overlayResId = overlayResId;
		}

		public void setOnLongClickListener(View.OnLongClickListener listener) {
			onLongClickListener = listener;
		}

		/**
		 * Before the view exists only the flag changes, and createContentView applies it later.
		 */
		public void setSelected(boolean selected) {
			this.selected = selected;
			if (view != null) {
				showSelected();
			}
		}

		private void showSelected() {
			// A tint drawn over the whole cell when selected; null clears it.
			view.setForeground(selected ? new android.graphics.drawable.ColorDrawable(0x660054a6) : null);
		}

		@Override
		View createContentView(Context context) {
			FrameLayout frame = new FrameLayout(context);
			ImageView image = new ImageView(context);
			// A fixed id lets code that holds the cell view find the image inside it.
			image.setId(R.id.doc_thumbnail);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else if (resId != 0) {
				image.setImageResource(resId);
			} else if (downloader != null) {
				// The downloader fills the image later, off the UI thread. It tags the view with
				// the path, so a view asked for another file meanwhile shows only the newer one.
				downloader.loadImage(path, image);
			}
			frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (overlayResId != 0) {
				ImageView overlay = new ImageView(context);
				overlay.setImageResource(overlayResId);
				// The overlay icon keeps its own size in the bottom end corner, drawn over the
				// image.
				frame.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
			}
			if (onLongClickListener != null) {
				frame.setOnLongClickListener(onLongClickListener);
			}
			// Set here, before createView sets it again, so that showSelected below has a view to
			// draw on.
			view = frame;
			showSelected();
			return frame;
		}
	}

	/**
	 * An icon over a caption, on a coloured background.
	 */
	public static class Button extends Item {
		/**
		 * An icon over a white caption, centred; the background is transparent unless a colour is
		 * set.
		 */
		private final int iconResId;
		private final String caption;
		private int backgroundColor = Color.TRANSPARENT;

		public Button(int iconResId, String caption) {
			this.iconResId = iconResId;
			this.caption = caption;
		}

		public void setBackgroundColor(int color) {
			backgroundColor = color;
		}

		@Override
		View createContentView(Context context) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundColor(backgroundColor);
			ImageView icon = new ImageView(context);
			icon.setImageResource(iconResId);
			layout.addView(icon);
			TextView text = new TextView(context);
			text.setText(caption);
			text.setTextColor(Color.WHITE);
			layout.addView(text);
			return layout;
		}
	}

	/**
	 * An image with a text under it.
	 */
	public static class ImageWithText extends Item {
		private final int imageResId;
		private final String text;

		public ImageWithText(int imageResId, String text) {
			this.imageResId = imageResId;
			this.text = text;
		}

		@Override
		View createContentView(Context context) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			ImageView image = new ImageView(context);
			image.setImageResource(imageResId);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Zero height with weight 1 gives the image all the height the caption leaves.
			layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			TextView caption = new TextView(context);
			caption.setText(text);
			caption.setGravity(Gravity.CENTER);
			layout.addView(caption);
			return layout;
		}
	}
}
