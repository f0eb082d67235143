/*
 * Shows a sale screen whose buy button opens PurchasePlanActivity for one sale subscription SKU,
 * and which returns to MainActivity on back or once a purchase exists. onCreate styles the status
 * bar, hides the action bar, cancels the sale notification, logs the launch and wires the button.
 * onResume checks PayWall on every return, so a purchase made in PurchasePlanActivity closes this
 * screen.
 */
package com.ixneren.slideshow;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.photosuite.Sku;
import com.ixneren.slideshow.lib.R;
import com.ixneren.slideshow.paywall.PayWall;

public class Sale2017Activity extends AppCompatActivity {
	
	/**
	 * Finishing after starting MainActivity keeps this screen off the back stack, so back from
	 * MainActivity does not return here.
	 */
	private void goToMainActivity() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(mainActivityIntent);
        finish();
    }
	
	@Override
	public void onBackPressed() {
		AnalyticsFactory.getInstance().logEvent("sale2017Notification", "click_back");
		goToMainActivity();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The status bar colour needs API 21 or later. Clearing the translucent flag and adding
		// the draws-system-bar-backgrounds flag are what let setStatusBarColor take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.argb(255, 150, 7, 37));
		}

		setContentView(R.layout.p);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		// Launching the screen removes the sale notification, so it is not left showing after
		// being opened.
		NewFeatureNotification.cancelSale2017Notification(this);

		AnalyticsFactory.getInstance().logEvent("sale2017Notification", "launch");

		Button buyBtn = (Button) findViewById(R.id.u1);
		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsFactory.getInstance().logEvent("sale2017Notification", "click_buy");
				Intent purchasePlanIntent = new Intent(Sale2017Activity.this, PurchasePlanActivity.class);
				// The chosen plan travels as the sale SKU's id under the extra key "epp".
				purchasePlanIntent.putExtra("epp", Sku.SUBSCRIPTION_MONTHLY_BILLING_SALE_END_2017.getId());
				startActivity(purchasePlanIntent);
			}
		});

		TextView textView = (TextView) findViewById(R.id.w1);
		String slogan = this.getString(R.string.h);
		// The slogan string is passed as the format argument of R.string.F0, so that string must
		// contain a placeholder for it.
		textView.setText(getString(R.string.F0, slogan));
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, including the return from PurchasePlanActivity, so the screen
		// leaves for MainActivity as soon as hasPurchase() turns true.
		if (PayWall.getInstance().hasPurchase()) {
			goToMainActivity();
		}
	}
}
