/*
 * A card with a question and one equal-width button per Rating value, in enum order. A click
 * passes that button's Rating to the listener set on the row.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.slideshow.lib.R;

/**
 * A card asking how the user likes the app, with a button per rating.
 */
public class RateRowData extends RowData {
	public interface OnActionClickListener {
		enum Rating {
			BAD, NEUTRAL, GOOD
		}

		void onActionClick(Rating rating);
	}

	/**
	 * Indexed by Rating.ordinal(), so it must hold one text per Rating in the same order; a Rating
	 * without a text throws when the row is built.
	 */
	private static final int[] ratingTexts = {R.string.gallery_rate_bad, R.string.gallery_rate_neutral, R.string.gallery_rate_good};

	private OnActionClickListener onActionClickListener;

	public void setOnActionClickListener(OnActionClickListener listener) {
		onActionClickListener = listener;
	}

	@Override
	protected View createContentView(Context context, int width) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView question = new TextView(context);
		question.setText(R.string.gallery_rate_question);
		layout.addView(question);
		LinearLayout buttons = new LinearLayout(context);
		// Final, so each click handler captures its own rating.
		for (final OnActionClickListener.Rating rating : OnActionClickListener.Rating.values()) {
			Button button = new Button(context);
			button.setText(ratingTexts[rating.ordinal()]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field is read at click time, so a listener set after the view is built
					// still gets the clicks; with none set, clicks do nothing.
					if (onActionClickListener != null) {
						onActionClickListener.onActionClick(rating);
					}
				}
			});
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		layout.addView(buttons);
		return layout;
	}
}
