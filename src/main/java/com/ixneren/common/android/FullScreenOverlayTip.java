package com.ixneren.common.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tip drawn over the whole activity; a tap anywhere dismisses it.
 */
public class FullScreenOverlayTip {
	public interface OnDismissListener {
		void onDismiss(boolean dismissedByUser);
	}

	protected final Activity activity;
	private View view;
	private OnDismissListener onDismissListener;

	public FullScreenOverlayTip(Activity activity) {
		this.activity = activity;
	}

	/** Sets the view that shows the tip. */
	protected void setView(View view) {
		this.view = view;
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/** Shows the tip. */
	public void show() {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				dismiss(true);
			}
		});
		((ViewGroup) activity.getWindow().getDecorView()).addView(view,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Whether the tip is showing. */
	public boolean isShowing() {
		return view != null && view.getParent() != null;
	}

	/** Dismisses the tip without a user tap. */
	public void dismiss() {
		dismiss(false);
	}

	private void dismiss(boolean dismissedByUser) {
		if (!isShowing()) {
			return;
		}
		((ViewGroup) view.getParent()).removeView(view);
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dismissedByUser);
		}
	}
}
