/*
 * Shows a title-less dialog from the given layout that closes when its tip view or optional close
 * view is clicked, and dismisses itself at once if the layout has no tip view.
 */
package com.ixneren.collagemaker.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class TipDialog extends Dialog implements View.OnClickListener {

	public TipDialog(Context context, int layoutRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(layoutRes);

		View tipView = findViewById(R.id.tip);
		if (tipView == null) {
			dismiss();
		} else {
			tipView.setOnClickListener(this);

			View closeView = findViewById(R.id.tip_close);
			if (closeView != null) {
				closeView.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			dismiss();
		}
	}
}
