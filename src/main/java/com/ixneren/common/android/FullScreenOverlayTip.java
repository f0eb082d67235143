package com.ixneren.common.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tip drawn over the whole activity; a tap anywhere dismisses it.
 */
public class FullScreenOverlayTip {
	public interface OnDismissListener {
		void a(boolean dismissedByUser);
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

	public void f(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/** Shows the tip. */
	public void g() {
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
	public boolean d() {
		return view != null && view.getParent() != null;
	}

	/** Dismisses the tip without a user tap. */
	public void a() {
		dismiss(false);
	}

	private void dismiss(boolean dismissedByUser) {
		if (!d()) {
			return;
		}
		((ViewGroup) view.getParent()).removeView(view);
		if (onDismissListener != null) {
			onDismissListener.a(dismissedByUser);
		}
	}
}
