/*
 * Builds an alert dialog with a free-text field. Send logs the typed text as a galleryFeedback
 * analytics event, and Cancel just closes. Closing either way runs the done listener of
 * GalleryDialogFragment.
 */
package com.ixneren.common.android.gallerygrid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.slideshow.lib.R;

/**
 * Asks a user who rated the app low what to improve, and records the answer.
 */
public class GalleryFeedbackDialogFragment extends GalleryDialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText feedback = new EditText(getActivity());
		feedback.setHint(R.string.gallery_feedback_hint);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.gallery_feedback_title)
				.setView(feedback)
				.setPositiveButton(R.string.gallery_feedback_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logged only on Send, exactly as typed, so it may be empty.
						AnalyticsFactory.getInstance().logEvent("galleryFeedback", feedback.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
