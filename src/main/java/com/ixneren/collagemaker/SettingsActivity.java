/*
 * Builds the settings screen: a notifications toggle bound to the pack manager's flag, a
 * remove-ads row, a version and build label, and an ad view whose pause, resume and destroy follow
 * the activity's lifecycle. Billing callbacks from the base class drive ad removal: a confirmed
 * purchase or an inventory entry for the remove-ads SKU stores the flag, turns ads off app-wide,
 * then hides the ad and the row. Analytics sessions open in onStart and close in onStop.
 */
package com.ixneren.collagemaker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.common.android.AppInfo;
import com.ixneren.common.android.AppServices;
import com.ixneren.common.android.Analytics;
import com.ixneren.common.android.billing.util.BillingActivity;
import com.ixneren.common.android.billing.util.BillingHelper;
import com.ixneren.common.android.billing.util.BillingResult;
import com.ixneren.common.android.billing.util.Inventory;
import com.ixneren.common.android.billing.util.Purchase;
import com.ixneren.ads.lib.AdManager;
import com.ixneren.content.packs.PackManager;

public class SettingsActivity extends BillingActivity {
	private static final String TAG = SettingsActivity.class.getSimpleName();
	PackManager packManager;
	private LinearLayout removeAdsLayout;
	private View adView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The key comes from BillingHelper.decode with the package name and must exist before
		// onCreateWithLicenseKey, which is called here in place of super.onCreate.
		String licenseKey = BillingHelper.decode("E58TSNmJDIiPKdj2RiDlHv23YHRyBFJQatL8J2wld96ygfSEl4K3Q+uYuwRwFDTvjitnt3iWpyWNnFX4n6TGP9Z7ytuM8IlBq/G8KFv3CbPrS/tJBS+/FW+2CspeCfj7hAIM3632mZE8rMzxJhbWuizi2ccTZYuj93czyTV6auiEjJievK5oN1FlTSuSXpyZvmkyJBbiQGsYADOaVidxljpbAMHAIo1z6YqefB30CfF5JsVGDWBTr1IAqJDpqDD3zosFukmB9IdNJaLc9XyKyZL8LIt0amATg0WJqOLJJvAp58qFckK32ulUhYjgzmL8sF33TqQDgPt20VWQAnUt8MHDreNhaQN4Q8RPf5LHAc9ruzyygh1xpTCiu+39BKQZUhUYf1VfeBE+ou2bKMhPcD3mcsbxG9G44Etw5C/w9vVtW3k1Hs/zGa/Sy0YFW+UKKt89ezSho06XE5LCTXu5+Iuw7ZPyGb3xUBhtAcwuYrvi0KoOOi3t6cYYxf9s5xlemmRMvHT0lYU/e2W0LY3Z3w+hoFnD5J71+HaUcXRRLFMbs1POXLSNhmLwBVokVQMjU1IgOc3eLY+UVFA3fYz8oX==", getPackageName(), "(C) All rights reserved.");
		
		super.onCreateWithLicenseKey(savedInstanceState, licenseKey);

		setContentView(R.layout.activity_settings);
		
		packManager = PackManager.getInstance(this);
		
		android.support.v7.a.a_2 actionBar = ActionBarHolder.getActionBar();
		actionBar.a();
		actionBar.a(R.string.settings);
				
		CompoundButton enableNotificationsCB = (CompoundButton) findViewById(R.id.enable_notifications);
		enableNotificationsCB.setChecked(packManager.notificationsEnabled);
		enableNotificationsCB.setOnCheckedChangeListener(new NotificationsToggleListener(this));
		
		// Read once at creation; when ads are already removed the row is hidden and gets no click
		// listener, so it cannot start a second purchase.
		final boolean adsNotRemoved = !(AdsPrefs.getInstance(this).adsRemoved);
		
		removeAdsLayout = (LinearLayout) findViewById(R.id.remove_ads_layout);
		removeAdsLayout.setVisibility(adsNotRemoved ? View.VISIBLE : View.GONE);
		if (adsNotRemoved) {
			removeAdsLayout.setOnClickListener(new RemoveAdsClickListener(this));
		}
		
		String versionAndBuildDate = "v" + AppInfo.getVersionName(this) + " Built: " + AppInfo.getBuildDate(this);
		TextView versionTv = (TextView) findViewById(R.id.settings_version);
		versionTv.setText(versionAndBuildDate);
		versionTv.setOnClickListener(new VersionClickListener(this));

        adView = AdManager.createAdView(this);
	}

    @Override
	public void onStart() {
        super.onStart();

        AppServices.analytics.startSession(this);
    }

    @Override
	public void onStop() {
		super.onStop();
		
		Analytics.stopSession(this);
	}

    @Override
    public void onPause() {
        // Pause runs before super.onPause and resume after super.onResume, so the ad only runs
        // while the activity is fully active.
        AdManager.pauseAdView(adView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.resumeAdView(adView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view is destroyed after the base teardown and is not used afterwards.
        AdManager.destroyAdView(adView);
    }

    @Override
    public final void onProductPurchaseConfirmed(Purchase purchase) {
        AppServices.analytics.logEvent("iap_ads", "confirmed");
        // Only the remove-ads SKU removes ads; any other confirmed SKU is logged and nothing else
        // happens.
        if (purchase.sku.equals("com.ixneren.collagemaker.remove_ads")) {
            markAdsRemoved(this);
            removeAds();
        }
    }

    @Override
    public final void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        AdsPrefs adsPrefs = AdsPrefs.getInstance(this);

        boolean changed = false;

        // All four checks must pass: a failed query, a null inventory, a missing SKU or an already
        // stored removal leaves changed false, so an install that already removed ads shows no
        // second toast.
        if (result.isSuccess() && inventory != null && inventory.purchases.containsKey("com.ixneren.collagemaker.remove_ads") && !adsPrefs.adsRemoved) {
            changed = true;
            AppServices.analytics.logEvent("iap_ads", "restored");

            markAdsRemoved(this);
        }

        if (changed) {
            removeAds();
        }
    }
	
	/**
	 * Called only after markAdsRemoved, so the stored flag and the global ad switch are set before
	 * the UI changes and the toast appears.
	 */
	private void removeAds() {
		AdManager.removeAdView(this, adView);
		removeAdsLayout.setVisibility(View.GONE);
		Toast.makeText(this, R.string.ads_removed_successfully, Toast.LENGTH_LONG).show();
	}

	// Stores the ad removal and turns ads off for the whole app.
	private static void markAdsRemoved(Context context) {
		AppServices.analytics.logEvent("iap_ads", "failed");
		AdsPrefs adsPrefs = AdsPrefs.getInstance(context);
		adsPrefs.adsRemoved = true;
		// Saving lets later AdsPrefs reads, such as the check in onCreate, see the removal;
		// setAdsEnabled(false) then switches AdManager off for every screen, not only this one.
		adsPrefs.save();
		AdManager.setAdsEnabled(false);
	}
}
