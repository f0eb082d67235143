/*
 * Shows an alert dialog about unlocked packs. Confirming logs an analytics event and opens
 * DownloadPacksCardsActivity with any pack ids taken from the arguments bundle, and any other
 * dismissal is logged as a rejection. The ids must arrive through setArguments before the positive
 * button is tapped, because openPacksActivity reads the fields that setArguments fills.
 */
package com.ixneren.content.packs.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.contentpacks.lib.R;

/**
 * Dialog telling the user that packs were unlocked, offering to open the packs screen.
 */
public class UnlockedPackDialog extends DialogFragment {

	private String[] extraPackIds;
	private String[] initialPackIds;

	/**
	 * Set only by the positive button. onDismiss also runs after a confirmed dismiss, and this
	 * flag is how it tells a confirmation from a rejection.
	 */
	private boolean confirmed = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(R.string.unlocked_pack_dialog_negative_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
		builder.setPositiveButton(R.string.unlocked_pack_dialog_positive_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						confirmed  = true;
						AnalyticsFactory.getInstance().logEvent("unlockedPackDialog", "dialogConfirmed");
						openPacksActivity();
					}
				});

		builder.setTitle(R.string.unlocked_pack_dialog_title);
		builder.setMessage(R.string.unlocked_pack_dialog_message);

		final AlertDialog alertDialog = builder.create();
		AnalyticsFactory.getInstance().logEvent("unlockedPackDialog", "dialogShown");
		return alertDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!confirmed) {
			AnalyticsFactory.getInstance().logEvent("unlockedPackDialog", "dialogRejected");
		}
		super.onDismiss(dialog);
	}

	private void openPacksActivity() {
		DownloadPacksCardsActivity.IntentBuilder intentBuilder = new DownloadPacksCardsActivity.IntentBuilder(getActivity());
		// Each id list is added only if its array was in the arguments. A missing key leaves the
		// field null and the builder untouched.
		if(extraPackIds != null) {
			intentBuilder.withExtraPackIds(extraPackIds);
		}

		if (initialPackIds != null) {
			intentBuilder.withInitialPackIds(initialPackIds);
		}

		startActivity(intentBuilder.build());

		// This dismissal reaches onDismiss with confirmed already true, so no rejection event is
		// logged.
		dismiss();
	}

	@Override
	public void setArguments(@Nullable Bundle args) {
		super.setArguments(args);
		if (args != null) {
			// The arrays are read as soon as the arguments are set. A null bundle leaves both
			// fields null, so the activity opens without either id list.
			extraPackIds = args.getStringArray("et");
			initialPackIds = args.getStringArray("it");
		}
	}
}
