package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixneren.slideshow.lib.R;

/**
 * A card offering to remove the ads; its click listener opens the offer.
 */
public class RemoveAdsPromotionRowData extends RowData {
	@Override
	protected View createContentView(Context context, int width) {
		TextView view = new TextView(context);
		view.setText(R.string.gallery_remove_ads_card);
		view.setGravity(Gravity.CENTER);
		view.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
		return view;
	}
}
