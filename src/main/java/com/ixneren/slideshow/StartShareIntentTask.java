/*
 * Resolves a shareable URI for the slideshow's gallery file on a background thread, then fills the
 * fragment's share panel on the UI thread. doInBackground waits for the fragment's share-content
 * thread while that content is missing, then asks the media scanner for a content URI.
 * onPostExecute falls back to a FileProvider URI and shows an error dialog when neither URI
 * exists. Otherwise it builds a chooser grid with a save action and wires click handling, which
 * may show a size or length warning before launching the share intent. It then animates the
 * loading view away. The task reads and assigns several fields of the fragment directly.
 */
package com.ixneren.slideshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLogger;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.KpiAnalyticsFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.MediaScanner;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.SaveButton;
import com.ixneren.common.android.ShareActionChooserGrid;
import com.ixneren.slideshow.lib.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class StartShareIntentTask extends AsyncTask<Void, Void, Uri> {

	/**
	 * Fragment whose fields (documentId, shareContent, sharePanel, saveButton, saveLabel) this
	 * task reads and assigns.
	 */
	final EditorFragment fragment;
	final Context context;
	/**
	 * A non-null value makes onPostExecute show the error dialog instead of building the share
	 * grid.
	 */
	Throwable shareError;
	/**
	 * Selects which of the two error messages the error dialog shows.
	 */
	boolean useAlternateMessage;

	StartShareIntentTask(EditorFragment fragment, Context applicationContext) {
		this.fragment = fragment;
		this.context = applicationContext;
	}

	/**
	 * Launches the chosen share target with request code 12, so its result reaches the fragment's
	 * onActivityResult under that code, then closes the share options.
	 */
	final void startShareActivity(final Intent shareActivityIntent) {
		fragment.startActivityForResult(shareActivityIntent, 12);
		fragment.dismissShareOptions();
	}

	@Override
	protected Uri doInBackground(Void... params) {
		// Names the worker thread so it can be identified in thread dumps and logs.
		Thread.currentThread().setName("startShareIntentTask");
		if (context == null) {
			return null;
		}

		String filename;
		try {
			// A failed gallery lookup is logged and yields a null URI. onPostExecute repeats the
			// same lookup for the FileProvider URI, and if that fails too, the error dialog is
			// shown.
			filename = Files.getGalleryFilePath(context, fragment.documentId);
		} catch (IOException e) {
			IllegalStateException ex = new IllegalStateException("Gallery file not found for document [" + fragment.documentId + "]");
			HandledExceptionLoggerFactory.getLogger().logException(ex);
			return null;
		}

		//wait for the background thread while its share content is not available yet
		if ((fragment.shareContent == null || fragment.shareContent.isEmpty()) && fragment.shareContentThread != null) {
			try {
				// join blocks this worker thread, not the UI thread, until the content thread
				// ends. An interrupt is logged and the scan proceeds anyway.
				fragment.shareContentThread.join();
			} catch (InterruptedException e) {
				Log.error(EditorFragment.TAG, "interrupted: ", e);
			}
		}
		
		// A null result here is handled in onPostExecute by the FileProvider fallback.
		Uri contentUri = MediaScanner.scanFileAndGetUri(context, filename, 5000L);

		return contentUri;
	}

	@Override
	protected void onPostExecute(final Uri contentResolverUri) {
		final HandledExceptionLogger logger = HandledExceptionLoggerFactory.getLogger();
		// Nothing is shown when there is no context or when isActivityDead reports the fragment's
		// activity as gone.
		if (context != null) {
			if (!AndroidUtil.isActivityDead(fragment.getActivity())) {
				//do not start the share intent when the activity is gone
				
				Uri fileProviderUri = null;
				try {
					// The authority is the package name plus ".provider", which must match a
					// FileProvider declared for this app or getUriForFile throws; the exception is
					// logged and the URI stays null.
					fileProviderUri = FileProvider.getUriForFile(context, AndroidUtil.getPackageName(context) + ".provider", new File(Files.getGalleryFilePath(context, fragment.documentId)));
				} catch (Exception e) {
					logger.logException(e);
				}

				//fall back to the file provider URI
				final Uri finalContentResolverUri = contentResolverUri == null && fileProviderUri != null ? fileProviderUri : contentResolverUri;
				
				// With a scanner URI, that URI is used as is. With no scanner URI but a provider
				// URI, the provider URI is used and logged. With neither, shareError is set and
				// the error dialog follows.
				if (contentResolverUri == null) {
					logger.logMessage("Could not get Media content resolver URI for file.");
					if (fileProviderUri != null) {
						logger.logMessage("Using file contentResolverUri:" + fileProviderUri);
					} else {
						shareError = new IllegalStateException("Can't get share URI from media content, nor from file");
					}
				}

				if (shareError != null) {
					final int msgId = useAlternateMessage ? R.string.K0 : R.string.J0;
					new AlertDialog.Builder(fragment.getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(android.R.string.dialog_alert_title)
							.setMessage(msgId).setPositiveButton(android.R.string.ok, null).show();
					fragment.dismissShareOptions();
				} else if (fragment.sharePanel != null && fragment.sharePanel.isShowing()) {
					ArrayList<Uri> videoUris = new ArrayList<Uri>(1);
					videoUris.add(finalContentResolverUri);
					String shareText = String.format(context.getString(R.string.q2), context.getString(R.string.h));
					final Intent videoShareIntent = AndroidUtil.createShareIntent(context, videoUris, shareText);

					// Uses the FileProvider URI rather than the share URI. It serves only to learn
					// whether an app can open the saved video, and to open it after saving.
					final Intent intentForChecking = AndroidUtil.createViewIntent(fileProviderUri);
					intentForChecking.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					PackageManager pm = context.getPackageManager();
					List<ResolveInfo> activities = pm.queryIntentActivities(intentForChecking, 0);
					// Computed once here; the save handler below reuses it both for the label text
					// and for opening the video.
					final boolean intentResolves = !activities.isEmpty();

					ShareActionChooserGrid shareActions = new ShareActionChooserGrid(fragment.getActivity(), videoShareIntent);

					shareActions.setPreferredPackages("com.whatsapp", "com.google.android.youtube", "com.facebook", "com.ss.android.ugc.trill",
							"com.instagram.android", "com.google.android.gm");

					final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Inflated without a parent and stored on the fragment, so the save handler
					// can later update the button state and label.
					View saveButtonContainer = inflater.inflate(R.layout.b, null);
					fragment.saveLabel = (TextView) saveButtonContainer.findViewById(R.id.y1);
					fragment.saveButton = (SaveButton) saveButtonContainer.findViewById(R.id.x1);
					saveButtonContainer.setClickable(false);

					fragment.saveButton.setState(SaveButton.State.SAVE);
					fragment.saveLabel.setText(context.getString(com.ixneren.photosuite.lib.R.string.D));

					shareActions.addActionView(saveButtonContainer);
					shareActions.setShareContent(fragment.shareContent);

					final ViewGroup sharingPanel = (ViewGroup) fragment.sharePanel.findView(R.id.t1);
					sharingPanel.addView(shareActions.getView());

					final Prefs prefs = Prefs.getInstance(fragment.getMainActivity());
					// Turns the pricing-info flag on only when remote config allows it,
					// preferences permit it and it is not already set, so it is saved at most once
					// per change.
					if (RemoteConfigProviderFactory.getProvider().getBoolean("smShowPricingInfo2") && prefs.canShowPricingInfo() && !prefs.isShowPricingInfo()) {
						//show pricing info
						prefs.setShowPricingInfo(true);
						prefs.save();
					}

					shareActions.setOnShareActionClickListener(new ShareActionChooserGrid.OnShareActionClickListener() {

						// A tap in state SAVE logs the save and, unless MainActivity blocks
						// saving, switches to SAVED with a label chosen by intentResolves. A tap
						// in SAVED opens the video when a viewer exists and closes the panel.
						@Override
						public void onCustomActionClick(int actionIndex) {
							//the save button was clicked
							if (fragment.saveButton.getState() == SaveButton.State.SAVED) {
								if (intentResolves) {
									fragment.startActivity(intentForChecking);
								}
								fragment.dismissShareOptions();
							} else {
								AnalyticsFactory.getInstance().logEvent("slideshowShareUsing", "gallery");
								KpiAnalyticsFactory.getInstance().reportShare("save", null);

								MainActivity activity = fragment.getMainActivity();
								if (activity != null) {
									// When isSaveBlocked returns true, the button stays in SAVE,
									// so the user can tap again later.
									boolean blocked = activity.isSaveBlocked(R.string.i3);
									if (!blocked) {
										// this means that the user can save
										fragment.saveButton.setState(SaveButton.State.SAVED);
										if (intentResolves) {
											fragment.saveLabel.setText(R.string.j3);
										} else {
											fragment.saveLabel.setText(R.string.m2);
										}
									}
								}
							}
						}

						@Override
						public void onShareActionClick(String packageName, String activityClassName) {
							// Targets the exact activity the user picked, so the system chooser is
							// skipped.
							videoShareIntent.setClassName(packageName, activityClassName);
							AnalyticsFactory.getInstance().logEvent("slideshowShareUsing", packageName);
							KpiAnalyticsFactory.getInstance().reportShare(packageName, null);

							final Prefs prefs = Prefs.getInstance(context);

							// For this package with its warning enabled, a dialog may come first.
							// The share then starts from the dialog's dismiss listener, so it
							// launches however the dialog is closed.
							if (packageName.equals("com.facebook.katana") && prefs.isFacebookWarningEnabled()) {
								try {
									Activity activity = fragment.getActivity();

									//if the slideshow was imported and is longer than 30 seconds, show dialog
									if (fragment.documents.getDocument(fragment.editor.getSlideshowId()).isImported() && SlideshowRenderer.getDurationMillis(fragment.editor.getSlideshow()) > 30000) {
										View view = View.inflate(activity, R.layout.x, null);
										final CheckBox checkbox = (CheckBox) view.findViewById(R.id.q);
										// Checked by default; on dismiss the warning stays enabled
										// only if the user unchecked the box.
										checkbox.setChecked(true);
										checkbox.setText(R.string.z0);

										AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
										builder.setView(view);
										builder.setMessage(R.string.R0);
										builder.setPositiveButton(android.R.string.ok, null);
										// when the dialog is completely dismissed,
										// the share activity is started
										Dialog dialog = builder.create();

										dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												prefs.setFacebookWarningEnabled(!checkbox.isChecked());
												prefs.save();

												startShareActivity(videoShareIntent);
											}
										});

										dialog.show();
									} else {
										startShareActivity(videoShareIntent);
									}
								} catch (Throwable t) {
									logger.logException(t);
									startShareActivity(videoShareIntent);
								}

							} else if (packageName.equals("com.google.android.gm") && prefs.isGmailWarningEnabled()) {
								try {
									String gmailMaxAttachmentSizeKeyName = "gmailMaxAttachmentSizeMB";

									// Integer.valueOf throws NumberFormatException on a missing or
									// non-numeric remote value; the catch below then shares
									// without a warning.
									int thresholdMB = Integer.valueOf(RemoteConfigProviderFactory.getProvider().getString(
											gmailMaxAttachmentSizeKeyName));
									Activity activity = fragment.getActivity();

									File slideshowFile = new File(Files.getGalleryFilePath(activity, fragment.documentId));
									// Integer division truncates to whole megabytes: with a
									// threshold of 25, a 26.5 MB file counts as 26 and warns,
									// while a 25.9 MB file counts as 25 and does not.
									if (slideshowFile.length() / 1024 / 1024 > thresholdMB) {
										//show dialog
										View view = View.inflate(activity, R.layout.x, null);
										final CheckBox checkbox = (CheckBox) view.findViewById(R.id.q);
										checkbox.setChecked(true);
										checkbox.setText(R.string.z0);

										AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
										builder.setView(view);
										builder.setMessage(R.string.m1);
										builder.setPositiveButton(android.R.string.ok, null);
										// when the dialog is completely dismissed,
										// the share activity is started
										Dialog dialog = builder.create();

										dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												prefs.setGmailWarningEnabled(!checkbox.isChecked());
												prefs.save();

												startShareActivity(videoShareIntent);
											}
										});

										dialog.show();
									} else {
										startShareActivity(videoShareIntent);
									}

								} catch (Throwable t) {
									logger.logException(t);
									startShareActivity(videoShareIntent);
								}
							} else {
								startShareActivity(videoShareIntent);
							}

						}
					});

					final View shareOptionsLoading = fragment.sharePanel.findView(R.id.s1);

					//replace the loading animation with the sharing grid panel.
					if (shareOptionsLoading.getVisibility() == View.VISIBLE) {
						// Shrinks the height from 1 to 0 over 120 ms with the width unchanged; the
						// loading view is removed and the grid shown only when the animation ends.
						ScaleAnimation scaleOut = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
						scaleOut.setDuration(120);
						scaleOut.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								shareOptionsLoading.setVisibility(View.GONE);
								sharingPanel.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						shareOptionsLoading.startAnimation(scaleOut);
					}
				}
			}
		}
	}
}
