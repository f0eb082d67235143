package com.ixneren.common.android.gallerygrid;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog the gallery opens from a card, telling when it closes.
 */
public abstract class GalleryDialogFragment extends DialogFragment {
	private Runnable onDoneListener;

	/**
	 * Run when the dialog closes, whatever the user did.
	 */
	public void setOnDoneListener(Runnable listener) {
		onDoneListener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDoneListener != null) {
			onDoneListener.run();
		}
	}
}
