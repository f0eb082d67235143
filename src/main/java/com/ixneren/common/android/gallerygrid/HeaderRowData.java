/*
 * A header row: a bold title that takes the spare width. When showMore is set, a "more" text on
 * the right runs the more listener.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.slideshow.lib.R;

/**
 * A section title, with a "more" link when there is more than the section shows.
 */
public class HeaderRowData extends RowData {
	private final String title;
	private final boolean showMore;
	private View.OnClickListener onMoreClickListener;

	public HeaderRowData(String title, boolean showMore) {
		this.title = title;
		this.showMore = showMore;
	}

	public void setOnMoreClickListener(View.OnClickListener listener) {
		onMoreClickListener = listener;
	}

	@Override
	protected View createContentView(Context context, int width) {
		LinearLayout layout = new LinearLayout(context);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		// A zero width with weight 1 lets the title fill whatever space the more link leaves.
		layout.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		if (showMore) {
			TextView moreView = new TextView(context);
			moreView.setText(R.string.gallery_header_more);
			// The listener is read when the view is built, so setting it later has no effect on a
			// view already shown.
			moreView.setOnClickListener(onMoreClickListener);
			layout.addView(moreView);
		}
		return layout;
	}
}
