/*
 * Base of the rows of ContentGridView. A subclass builds the content, and createView then adds the
 * top padding, the click listener and the bind callback, in that order.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.view.View;

/**
 * One row of a ContentGridView.
 */
public abstract class RowData {
	public interface OnBindListener {
		/**
		 * The row's view was made; fill it in.
		 */
		void onBind(View view);
	}

	private int topPadding;
	private View.OnClickListener onClickListener;
	private OnBindListener onBindListener;

	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		onClickListener = listener;
	}

	public void setOnBindListener(OnBindListener listener) {
		onBindListener = listener;
	}

	/**
	 * The row's content, width pixels wide.
	 */
	protected abstract View createContentView(Context context, int width);

	final View createView(Context context, int width) {
		View view = createContentView(context, width);
		// Adds to the content's own top padding rather than replacing it.
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + topPadding, view.getPaddingRight(), view.getPaddingBottom());
		if (onClickListener != null) {
			view.setOnClickListener(onClickListener);
		}
		if (onBindListener != null) {
			// Runs last, after padding and click listener are set, so the callback sees the
			// finished view and may override either.
			onBindListener.onBind(view);
		}
		return view;
	}
}
