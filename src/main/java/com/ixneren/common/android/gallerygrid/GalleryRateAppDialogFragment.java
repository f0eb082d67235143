/*
 * Builds an alert dialog asking for a store rating. OK logs a galleryRateApp event and opens the
 * store page, and Cancel just closes. Either button dismisses the dialog, so the done listener
 * runs in both cases.
 */
package com.ixneren.common.android.gallerygrid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.slideshow.lib.R;

/**
 * Asks a user who rated the app well to rate it in the app store, and opens the store page.
 */
public class GalleryRateAppDialogFragment extends GalleryDialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.gallery_rate_app_title)
				.setMessage(R.string.gallery_rate_app_message)
				.setPositiveButton(R.string.gallery_rate_app_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsFactory.getInstance().logEvent("galleryRateApp", "store");
						// The store page is found by this app's own package name.
						AndroidUtil.openAppStorePage(getActivity(), getActivity().getPackageName());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
