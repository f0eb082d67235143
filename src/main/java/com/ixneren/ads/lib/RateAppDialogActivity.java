/*
 * Dialog-style activity without a title bar that asks the user to rate the app or +1 it. It shows
 * the app icon and wires the No, Later and Rate buttons and a PlusOneButton to listener objects
 * that each receive this activity. A boolean extra "a" switches the dialog into a +1-only mode.
 * The +1 button is initialized again on every resume with the app's URL.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.ixneren.common.android.AppUtils;

public class RateAppDialogActivity extends Activity {
	private PlusOneButton plusOneButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.adslib_activity_rate_app_dialog);
		
        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        plusOneButton.setOnPlusOneClickListener(new PlusOneListener(this));
        
		ImageView appIconImageView=(ImageView)findViewById(R.id.app_icon);
		appIconImageView.setImageResource(AppUtils.getAppIconResId(this));

		Button noButton=(Button)findViewById(R.id.noButton);
		noButton.setOnClickListener(new NoButtonListener(this));

		Button laterButton=(Button)findViewById(R.id.laterButton);
		laterButton.setOnClickListener(new LaterButtonListener(this));
		
		Button rateButton=(Button)findViewById(R.id.rateButton);
		rateButton.setOnClickListener(new RateButtonListener(this));
		
		// With "a" set, Rate and No are hidden and Later becomes an OK button, leaving only the +1
		// action.
		boolean justPlusOneUs = getIntent().getBooleanExtra("a", false);
		if (justPlusOneUs) {
			rateButton.setVisibility(View.GONE);
			noButton.setVisibility(View.GONE);
			((TextView)findViewById(R.id.message_text)).setText(R.string.adslib_please_plus_one);
			((TextView)findViewById(R.id.rate_dialog_title)).setText(R.string.adslib_plus_one_us);
			laterButton.setText(android.R.string.ok);
			
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		SessionTracker.start(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Initializing in onResume refreshes the button's state each time the dialog returns to
		// the front; 7 is passed as the request code the button uses when it starts its own
		// activity.
		plusOneButton.initialize(AppUtils.getAppUrl(this), 7);
	}


}
