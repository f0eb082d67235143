package com.ixneren.common.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that shares files: the app's own actions first, then the apps that take the files.
 */
public class ShareDialog {
	public enum MediaType {
		PHOTO, VIDEO
	}

	public interface CustomActionListener {
		void onCustomAction(ShareDialog dialog, List<Uri> uris);
	}

	/**
	 * An action of the app itself, shown with its own view.
	 */
	public static class CustomAction {
		private final String id;
		private final View view;
		private final CustomActionListener listener;

		public CustomAction(String id, View view, CustomActionListener listener) {
			this.id = id;
			this.view = view;
			this.listener = listener;
		}
	}

	private final Dialog dialog;

	private ShareDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Shows the dialog.
	 *
	 * @param title   the dialog's title, also the subject of what is shared
	 * @param content the text shared along with the files
	 */
	public static ShareDialog show(final Activity activity, final CustomAction[] customActions, final ArrayList<Uri> uris, String title, String content, MediaType mediaType) {
		final Intent shareIntent = AndroidUtil.createShareIntent(activity, uris, content);
		shareIntent.setType(mediaType == MediaType.VIDEO ? "video/*" : "image/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		ShareActionChooserGrid grid = new ShareActionChooserGrid(activity, shareIntent);
		for (CustomAction action : customActions) {
			grid.addActionView(action.view);
		}
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(title);
		final ShareDialog shareDialog = new ShareDialog(dialog);
		grid.setOnShareActionClickListener(new ShareActionChooserGrid.OnShareActionClickListener() {
			@Override
			public void onCustomActionClick(int actionIndex) {
				AnalyticsFactory.getInstance().logEvent("shareUsing", customActions[actionIndex].id);
				customActions[actionIndex].listener.onCustomAction(shareDialog, uris);
			}

			@Override
			public void onShareActionClick(String packageName, String activityClassName) {
				AnalyticsFactory.getInstance().logEvent("shareUsing", packageName);
				shareIntent.setClassName(packageName, activityClassName);
				activity.startActivity(shareIntent);
				shareDialog.dismiss();
			}
		});
		dialog.setContentView(grid.getView());
		dialog.show();
		return shareDialog;
	}

	/**
	 * Closes the dialog.
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Whether the dialog is showing.
	 */
	public boolean isShowing() {
		return dialog.isShowing();
	}
}
