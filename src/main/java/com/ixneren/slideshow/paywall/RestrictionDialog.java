/*
 * Shows an alert that names the paid feature the user hit and offers an upgrade, logging both the
 * showing and the upgrade tap as analytics events that carry the restriction's name. Upgrade
 * starts the plans activity for a result under REQUEST_CODE_UPGRADE, and the caller learns of it
 * through that result. The Cancel button and any other cancel, such as the back key, go through
 * the cancel listener, which calls onClosed. The positive button only dismisses the dialog, so
 * onClosed is not called on upgrade.
 */
package com.ixneren.slideshow.paywall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixneren.common.Callbacks;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.slideshow.lib.R;

/**
 * Tells the user that a feature needs a paid plan and offers the plans screen.
 */
public class RestrictionDialog {
	/**
	 * The plans screen is started for a result under this code, so the activity that showed the
	 * dialog hears when it closes.
	 */
	public static final int REQUEST_CODE_UPGRADE = 1011;

	/**
	 * The plans activity is named by a string and set with setClassName, so this code holds no
	 * compile-time reference to it. The class must exist in the package of the activity that shows
	 * the dialog.
	 */
	private static final String purchasePlanActivity = "com.ixneren.slideshow.PurchasePlanActivity";

	/**
	 * Each restriction carries its dialog message. Its name() is the analytics parameter, so
	 * renaming a constant changes the logged values.
	 */
	public enum Restriction {
		UNLIMITED_NUMBER_OF_SLIDES(R.string.restriction_unlimited_slides),
		REMOVE_WATERMARK_AND_TRAILER(R.string.restriction_remove_watermark);

		private final int messageResId;

		Restriction(int messageResId) {
			this.messageResId = messageResId;
		}
	}

	static void show(final Activity activity, final Restriction restriction, final Callbacks.Callback<Void> onClosed) {
		AnalyticsFactory.getInstance().logEvent("restrictionDialogShown", restriction.name());
		new AlertDialog.Builder(activity)
				.setTitle(R.string.restriction_title)
				.setMessage(restriction.messageResId)
				.setPositiveButton(R.string.restriction_upgrade, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsFactory.getInstance().logEvent("restrictionDialogUpgrade", restriction.name());
						activity.startActivityForResult(new Intent().setClassName(activity, purchasePlanActivity), REQUEST_CODE_UPGRADE);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This calls cancel() rather than dismiss() so that the cancel listener
						// below runs and onClosed fires, just as it does for the back key.
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// onClosed may be null when the caller doesn't need to hear of the close.
						if (onClosed != null) {
							onClosed.onResult(null);
						}
					}
				})
				.show();
	}
}
