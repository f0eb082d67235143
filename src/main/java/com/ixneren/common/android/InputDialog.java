/*
 * Builds an AlertDialog around a single-line text field, where OK hands the text to the callback
 * and Cancel only closes the dialog. The OK button is enabled only while the text has at least
 * minLength characters; this is set once right after show and again after each edit.
 */
package com.ixneren.common.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.ixneren.common.Callbacks;

/**
 * A dialog asking for one line of text; OK hands the text to the callback.
 */
public class InputDialog {
	public static void show(Context context, String title, Callbacks.Callback<String> callback) {
		// Without a minimum, at least one character is needed.
		show(context, title, callback, 1);
	}

	/**
	 * @param minLength OK stays disabled until the text has at least this many characters
	 */
	public static void show(Context context, String title, final Callbacks.Callback<String> callback, final int minLength) {
		final EditText input = new EditText(context);
		input.setSingleLine(true);

		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback runs only on OK, never on cancel or dismiss.
						callback.onResult(input.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();

		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				// getButton gives null until the dialog is shown, so edits made before show are
				// skipped here.
				if (ok != null) {
					ok.setEnabled(s.length() >= minLength);
				}
			}
		});

		dialog.show();
		// The buttons exist only after show, so the first state is set here; an empty field
		// enables OK only when minLength is 0 or less.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(minLength <= 0);
	}
}
