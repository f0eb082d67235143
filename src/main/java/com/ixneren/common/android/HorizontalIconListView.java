/*
 * Shows a scrollable row of icon views and keeps the icons list and itemsLayout's children in
 * step, so list index i is always child i. Each child is an ItemView made by createItemView from
 * its IconProvider and the current scale type, item width and text size, so changing any of these
 * rebuilds the views. Selection and press state live outside the views: ItemView reads
 * selectedIndex and the colors each time it draws, so changing them only needs a redraw. A click
 * looks up its provider's index at click time, so the reported index follows later changes to the
 * list.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of icons, optionally labelled, that scrolls sideways. A click reports the icon's index in
 * the list (hidden icons keep their index); one icon may be marked as selected.
 */
public class HorizontalIconListView extends HorizontalScrollView {
	public interface OnIconClickListener {
		void onIconClick(int index);
	}

	public enum ScaleType {
		CENTER,
		CENTER_CROP,
		FIT_CENTER
	}

	public enum SelectionMarkType {
		UNDERLINE,
		RECT
	}

	/**
	 * One icon: a drawable resource or an image file, and an optional label.
	 */
	public static class IconProvider {
		/**
		 * createItemView checks path before drawableResId, so a file icon is never loaded from a
		 * resource; the resource constructors leave path null and the file constructor sets the id
		 * to 0.
		 */
		private final int drawableResId;
		private final String path;
		/**
		 * A label set here is used before labelResId; a labelResId of 0 means no resource label.
		 */
		private String label;
		private int labelResId;
		/**
		 * Null means the list's own scale type is used.
		 */
		private ScaleType scaleType;

		public IconProvider(int drawableResId) {
			this.drawableResId = drawableResId;
			this.path = null;
		}

		public IconProvider(int drawableResId, int labelResId) {
			this(drawableResId);
			this.labelResId = labelResId;
		}

		public IconProvider(String path) {
			this.drawableResId = 0;
			this.path = path;
		}

		/** Sets the label text. */
		public void setLabel(String label) {
			this.label = label;
		}

		/** Sets a scale type for this icon only. */
		public void setScaleType(ScaleType scaleType) {
			this.scaleType = scaleType;
		}

		/** The drawable resource id, 0 for an icon from a file. */
		public int getDrawableResId() {
			return drawableResId;
		}
	}

	private final LinearLayout itemsLayout;
	private final List<IconProvider> icons = new ArrayList<IconProvider>();
	private OnIconClickListener listener;
	/**
	 * Each ItemView compares its own child index with this value when drawing, so -1 or any index
	 * out of range marks nothing.
	 */
	private int selectedIndex = -1;
	private ScaleType scaleType = ScaleType.FIT_CENTER;
	private SelectionMarkType selectionMarkType = SelectionMarkType.UNDERLINE;
	/**
	 * Width in pixels, 64 dp at first; 0 or less, such as WRAP_CONTENT, lets each item size to its
	 * content.
	 */
	private int itemWidth;
	private int selectedColor = 0xFF33B5E5;
	private int pressedColor = 0x8033B5E5;
	private int textSize;
	private boolean animateOnStart;

	public HorizontalIconListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The row wraps its content's width so the scroll view can scroll once the icons are wider
		// than the view.
		addView(itemsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		itemWidth = (int) UnitsHelper.dpToPixels(context, 64);
		textSize = (int) UnitsHelper.dpToPixels(context, 12);
	}

	public void setOnIconClickListener(OnIconClickListener listener) {
		this.listener = listener;
	}

	public void setIcons(int[] drawableResIds) {
		List<IconProvider> list = new ArrayList<IconProvider>(drawableResIds.length);
		for (int resId : drawableResIds) {
			list.add(new IconProvider(resId));
		}
		setIcons(list);
	}

	public void setIcons(IconProvider[] iconProviders) {
		List<IconProvider> list = new ArrayList<IconProvider>(iconProviders.length);
		for (IconProvider iconProvider : iconProviders) {
			list.add(iconProvider);
		}
		setIcons(list);
	}

	public void setIcons(List<? extends IconProvider> iconProviders) {
		removeAllIcons();
		for (IconProvider iconProvider : iconProviders) {
			addIcon(iconProvider);
		}
		if (animateOnStart) {
			// The row starts two item widths to the right and slides into place over 400 ms.
			TranslateAnimation animation = new TranslateAnimation(itemWidth * 2, 0, 0, 0);
			animation.setDuration(400);
			itemsLayout.startAnimation(animation);
		}
	}

	/** Removes all icons. */
	public void removeAllIcons() {
		icons.clear();
		itemsLayout.removeAllViews();
		// The old index no longer refers to any icon, so the selection is reset.
		selectedIndex = -1;
	}

	/** Adds an icon at the end. */
	public void addIcon(IconProvider iconProvider) {
		icons.add(iconProvider);
		itemsLayout.addView(createItemView(iconProvider));
	}

	/** Adds a drawable resource icon. */
	public void addIcon(int drawableResId) {
		addIcon(new IconProvider(drawableResId));
	}

	/** Adds an icon from an image file. */
	public void addIcon(String path) {
		addIcon(new IconProvider(path));
	}

	/** Puts another icon in place of the one at index. */
	public void setIcon(int index, IconProvider iconProvider) {
		icons.set(index, iconProvider);
		// Only this child is remade, keeping its position and visibility.
		rebuildItemView(index);
	}

	/** Shows or hides the icon; a hidden icon keeps its index. */
	public void setIconVisible(IconProvider iconProvider, boolean visible) {
		// indexOf finds the first equal provider; GONE frees the icon's space without removing it,
		// so the indexes of the other icons stay the same.
		int index = icons.indexOf(iconProvider);
		if (index >= 0) {
			itemsLayout.getChildAt(index).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public int getNumberOfIcons() {
		return icons.size();
	}

	/** The icon at index. */
	public IconProvider getIcon(int index) {
		return icons.get(index);
	}

	/** Marks the icon at index as selected; -1 marks none. */
	public void setSelectedIndex(int index) {
		// Nothing is rebuilt and no click is reported; each child picks up the new index on its
		// next draw.
		selectedIndex = index;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			itemsLayout.getChildAt(i).invalidate();
		}
	}

	/** Scrolls so that the icon at index is in view. */
	public void scrollToIcon(final int index) {
		// Posted so that it runs after layout, when the children have positions; an index out of
		// range by then is ignored. To centre the item, one at left 320 and width 64 in a
		// 400-pixel view scrolls to 320 - 168 = 152.
		post(new Runnable() {
			@Override
			public void run() {
				if (index >= 0 && index < itemsLayout.getChildCount()) {
					View itemView = itemsLayout.getChildAt(index);
					smoothScrollTo(itemView.getLeft() - (getWidth() - itemView.getWidth()) / 2, 0);
				}
			}
		});
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		rebuildItemViews();
	}

	/** The width of each icon in pixels, or ViewGroup.LayoutParams.WRAP_CONTENT. */
	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
		rebuildItemViews();
	}

	/**
	 * This setter does not redraw; the new color shows on each item's next draw.
	 */
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public void setPressedColor(int pressedColor) {
		this.pressedColor = pressedColor;
	}

	public void setSelectionMarkType(SelectionMarkType selectionMarkType) {
		this.selectionMarkType = selectionMarkType;
	}

	/** Slides the icons in when they are set. */
	public void setAnimateOnStart(boolean animateOnStart) {
		this.animateOnStart = animateOnStart;
	}

	/** The label text size in pixels. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		rebuildItemViews();
	}

	/** Makes the icons' views again, keeping hidden ones hidden, after a display setting changed. */
	private void rebuildItemViews() {
		for (int i = 0; i < icons.size(); i++) {
			rebuildItemView(i);
		}
	}

	private void rebuildItemView(int index) {
		// The visibility is read before the view is removed, so a hidden icon stays hidden after
		// it is rebuilt.
		int visibility = itemsLayout.getChildAt(index).getVisibility();
		itemsLayout.removeViewAt(index);
		View itemView = createItemView(icons.get(index));
		itemView.setVisibility(visibility);
		itemsLayout.addView(itemView, index);
	}

	private View createItemView(final IconProvider iconProvider) {
		Context context = getContext();
		ItemView itemView = new ItemView(context);
		itemView.setOrientation(LinearLayout.VERTICAL);
		itemView.setGravity(Gravity.CENTER);
		int padding = (int) UnitsHelper.dpToPixels(context, 4);
		itemView.setPadding(padding, padding, padding, padding);

		ImageView imageView = new ImageView(context);
		// An icon's own scale type overrides the list's.
		ScaleType type = iconProvider.scaleType != null ? iconProvider.scaleType : scaleType;
		imageView.setScaleType(type == ScaleType.CENTER ? ImageView.ScaleType.CENTER
				: type == ScaleType.CENTER_CROP ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
		if (iconProvider.path != null) {
			// The width passed to BitmapUtil.decode as both dimensions is the item width, or 64 dp
			// when items wrap their content.
			int size = itemWidth > 0 ? itemWidth : (int) UnitsHelper.dpToPixels(context, 64);
			Bitmap bitmap = BitmapUtil.decode(iconProvider.path, size, size).getBitmap();
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		} else if (iconProvider.drawableResId != 0) {
			imageView.setImageResource(iconProvider.drawableResId);
		}
		// The image is as wide as the item less both paddings; a height of 0 with weight 1 gives
		// it all the height the label leaves.
		itemView.addView(imageView, new LinearLayout.LayoutParams(
				itemWidth > 0 ? itemWidth - 2 * padding : ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));

		String label = iconProvider.label != null ? iconProvider.label
				: iconProvider.labelResId != 0 ? context.getString(iconProvider.labelResId) : null;
		if (label != null) {
			TextView textView = new TextView(context);
			textView.setText(label);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			itemView.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth > 0 ? itemWidth
				: ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A provider that setIcon has since replaced gives -1 here, and the click is not
				// reported.
				int index = icons.indexOf(iconProvider);
				if (listener != null && index >= 0) {
					listener.onIconClick(index);
				}
			}
		});
		return itemView;
	}

	/**
	 * One icon's view; draws the pressed shade and the selection mark over its content.
	 */
	private class ItemView extends LinearLayout {
		private final Paint markPaint = new Paint();

		ItemView(Context context) {
			super(context);
			// Clears the no-drawing flag that a LinearLayout sets by default, so this view is
			// treated as one that draws itself.
			setWillNotDraw(false);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean handled = super.onTouchEvent(event);
			// Each touch event causes a redraw, so the pressed shade appears and disappears as
			// isPressed changes.
			invalidate();
			return handled;
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// The children are drawn first, so the shade and the mark lie over the icon and its
			// label.
			super.dispatchDraw(canvas);
			if (isPressed()) {
				canvas.drawColor(pressedColor);
			}
			// The index is looked up in the layout on each draw, so it stays right after views are
			// rebuilt.
			if (itemsLayout.indexOfChild(this) == selectedIndex) {
				markPaint.setColor(selectedColor);
				float stroke = UnitsHelper.dpToPixels(getContext(), 3);
				if (selectionMarkType == SelectionMarkType.RECT) {
					markPaint.setStyle(Paint.Style.STROKE);
					markPaint.setStrokeWidth(stroke);
					// Each edge is inset by half the stroke so that the whole stroke stays inside
					// the view; for example, 3 dp at 3x density is 9 pixels, giving an inset of
					// 4.5.
					canvas.drawRect(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2, markPaint);
				} else {
					markPaint.setStyle(Paint.Style.FILL);
					// The underline mark is a filled band, one stroke tall, along the bottom edge.
					canvas.drawRect(0, getHeight() - stroke, getWidth(), getHeight(), markPaint);
				}
			}
		}
	}
}
