/*
 * Builds a four-column grid the first time getView is called: the caller's action views in the
 * order added, then one icon-and-label cell for each activity that takes the share intent, sorted
 * by preferred package rank. A click on a custom view reports its index, and a click on an app
 * cell reports the package and activity class. setShareContent writes into the caller's intent
 * itself.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A grid of the apps that can take a share intent, the preferred ones first, after the app's own
 * action views.
 */
public class ShareActionChooserGrid {
	public interface OnShareActionClickListener {
		/**
		 * One of the views given to addActionView was clicked.
		 */
		void onCustomActionClick(int actionIndex);

		void onShareActionClick(String packageName, String activityClassName);
	}

	private static final int columns = 4;

	private final Activity activity;
	private final Intent intent;
	private final List<View> actionViews = new ArrayList<>();
	/**
	 * Empty by default, so every app ranks 0 and keeps its query order.
	 */
	private List<String> preferredPackages = Collections.emptyList();
	private OnShareActionClickListener listener;
	private GridLayout view;

	public ShareActionChooserGrid(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/**
	 * Apps whose package name starts with one of these come first, in this order.
	 */
	public void setPreferredPackages(String... packages) {
		preferredPackages = Arrays.asList(packages);
	}

	public void addActionView(View actionView) {
		actionViews.add(actionView);
	}

	/**
	 * Text shared along with the file; null or empty for none.
	 */
	public void setShareContent(String content) {
		// A null or empty content leaves any EXTRA_TEXT set earlier in place.
		if (content != null && !content.isEmpty()) {
			intent.putExtra(Intent.EXTRA_TEXT, content);
		}
	}

	public void setOnShareActionClickListener(OnShareActionClickListener listener) {
		this.listener = listener;
	}

	public View getView() {
		// The grid is built only once; action views or preferred packages added after the first
		// call are not shown.
		if (view == null) {
			view = createView();
		}
		return view;
	}

	/**
	 * Returns the index of the first prefix the package starts with, or the list size when none
	 * matches, so apps that are not preferred sort last; with preferred "com.a" and "com.b",
	 * "com.b.x" ranks 1 and "org.c" ranks 2.
	 */
	private int rank(String packageName) {
		for (int i = 0; i < preferredPackages.size(); i++) {
			if (packageName.startsWith(preferredPackages.get(i))) {
				return i;
			}
		}
		return preferredPackages.size();
	}

	private GridLayout createView() {
		GridLayout grid = new GridLayout(activity);
		grid.setColumnCount(columns);
		for (int i = 0; i < actionViews.size(); i++) {
			// Copied into a final local so each click listener reports its own index.
			final int index = i;
			View actionView = actionViews.get(i);
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after getView still gets the
					// clicks.
					if (listener != null) {
						listener.onCustomActionClick(index);
					}
				}
			});
			grid.addView(actionView);
		}
		final PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> targets = new ArrayList<>(pm.queryIntentActivities(intent, 0));
		// Collections.sort is stable, so apps of equal rank keep the order the package manager
		// returned.
		Collections.sort(targets, (a, b) -> Integer.compare(rank(a.activityInfo.packageName), rank(b.activityInfo.packageName)));
		for (final ResolveInfo target : targets) {
			LinearLayout cell = new LinearLayout(activity);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView icon = new ImageView(activity);
			icon.setImageDrawable(target.loadIcon(pm));
			int size = (int) UnitsHelper.dpToPixels(activity, 48);
			cell.addView(icon, new LinearLayout.LayoutParams(size, size));
			TextView label = new TextView(activity);
			label.setText(target.loadLabel(pm));
			label.setGravity(Gravity.CENTER);
			cell.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onShareActionClick(target.activityInfo.packageName, target.activityInfo.name);
					}
				}
			});
			grid.addView(cell);
		}
		return grid;
	}
}
