package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * Square grid cells, each showing the image of its item, loaded off the main thread.
 */
public abstract class ImageGridAdapter<T> extends BaseAdapter {
	protected final Context context;
	private final List<T> items;
	protected final int cellSize;
	private final ImageView.ScaleType scaleType;

	protected ImageGridAdapter(Context context, List<T> items, int cellSize, ImageView.ScaleType scaleType) {
		this.context = context;
		this.items = items;
		this.cellSize = cellSize;
		this.scaleType = scaleType;
	}

	/**
	 * The path of the item's image, as loadBitmap takes it.
	 */
	protected abstract String getPath(T item);

	/**
	 * Called off the main thread.
	 */
	protected abstract Bitmap loadBitmap(String path);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageView view = convertView != null ? (ImageView) convertView : new ImageView(context);
		view.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
		view.setScaleType(scaleType);
		view.setImageBitmap(null);
		final String path = getPath(items.get(position));
		view.setTag(path);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... voids) {
				return loadBitmap(path);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// the view may show another item by now
				if (path.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return view;
	}
}
