package com.ixneren.slideshow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.AdsSettings;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.billing.IapKeysProvider;
import com.ixneren.common.android.billing.IapKeysProviderFactory;
import com.ixneren.common.android.billing.gplaylib.Billing;
import com.ixneren.common.android.billing.gplaylib.InAppPurchaseAppCompatActivity;
import com.ixneren.common.android.photoshoot.PhotoshootPrefs;
import com.ixneren.common.android.video.VideoSupportVerifier;
import com.ixneren.content.packs.ContentPacksPrefs;
import com.ixneren.slideshow.lib.R;
import com.ixneren.slideshow.paywall.PayWall;
import com.ixneren.slideshow.paywall.RestrictionDialog;
import com.ixneren.video.rendering.DeviceVideoCapabilitiesTester;
import com.ixneren.video.rendering.VideoRenderingClient;

public class SettingsActivity extends InAppPurchaseAppCompatActivity {
	private static final String TAG = SettingsActivity.class.getSimpleName();
	private BannerManager bannerManager;
	private LinearLayout iapContainer;
	private VideoRenderingClient videoRenderingClient = new VideoRenderingClient();
	private View progressView;
	private PhotoshootPrefs photoshootPrefs;
	private ContentPacksPrefs contentPacksPrefs;
	private final IapKeysProvider iapKeysProvider = IapKeysProviderFactory.getProvider();

	private boolean openIapFromIntent = false;

	/**
	 * Reports false while the rendering client has no rendering service.
	 */
	private boolean isRenderingInProgress() {
		if (videoRenderingClient.getRenderingService() != null) {
			return videoRenderingClient.getRenderingService().isRendering();
		}
		return false;
	}

	private void launchPurchase() {
		purchaseProduct(iapKeysProvider.getRemoveAdsProductId());
	}

	/**
	 * Restores only when billing answered OK, the ad-removal key is among the purchases and isRatedApp() is
	 * not yet set. Otherwise nothing changes and it returns false.
	 */
	private boolean restorePurchaseIfOwned(Context context, BillingResult billingResult, Billing.Purchases purchases) {
		Prefs prefs = Prefs.getInstance(context);
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null &&
				purchases.hasProduct(iapKeysProvider.getRemoveAdsProductId()) &&
				!prefs.isRatedApp()) {
			// purchase is valid but the ad-free pref is not yet set. fix it here.
			AnalyticsFactory.getInstance().logEvent("iap_ads", "restored");
			removeAds(context);
			return true;
		}

		return false;
	}

	/**
	 * Unchecking Z1 fires the watermark switch listener, so that listener's isPaid() and rendering
	 * checks run as part of removing ads.
	 */
	private void removeAds(Context c) {
		AnalyticsFactory.getInstance().logEvent("iap_ads", "removed");
		Prefs prefs = Prefs.getInstance(c);
		prefs.markRatedApp();
		prefs.save();
		AdsSettings.disableAds();
		((CompoundButton)findViewById(R.id.Z1)).setChecked(false);
	}

	private void showPurchaseSuccess() {
		bannerManager.removeBanner(this);
		iapContainer.setVisibility(View.GONE);
		Toast.makeText(SettingsActivity.this, R.string.g, Toast.LENGTH_LONG).show();
	}

	private void showRenderingInProgressToast() {
		Toast.makeText(SettingsActivity.this, R.string.o, Toast.LENGTH_LONG).show();
	}

	private void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and progressView are set before super.onCreate. Keep that order so the views
		// exist for anything the superclass triggers during its own onCreate.
		setContentView(R.layout.q);

		progressView = findViewById(R.id.g1);

		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.p2);

        final Prefs prefs = Prefs.getInstance(this);

		View accountSettingsClickable = findViewById(R.id.a);
		if (PayWall.isActive()) {
            accountSettingsClickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SettingsActivity.this, AccountDetailsActivity.class));
                }
            });

        } else {
            accountSettingsClickable.setVisibility(View.GONE);
        }

		View memoryDumpClickable = findViewById(R.id.r2);
		final CompoundButton memoryDumpSwitch = (CompoundButton)findViewById(R.id.q2);

		memoryDumpClickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new value comes from the stored pref, not the switch. setChecked then fires
				// the switch listener, which saves the same value again.
				boolean isSwitchOn = !prefs.isMemoryDumpEnabled();
				memoryDumpSwitch.setChecked(isSwitchOn);
				prefs.setMemoryDumpEnabled(isSwitchOn);
				prefs.saveAsync();
			}
		});



		memoryDumpSwitch.setChecked(prefs.isMemoryDumpEnabled());
		memoryDumpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setMemoryDumpEnabled(isChecked);
				prefs.saveAsync();
			}
		});

		contentPacksPrefs = ContentPacksPrefs.getInstance(this);
		final CompoundButton contentPacksSettingSwitch = (CompoundButton)findViewById(R.id.D);
		contentPacksSettingSwitch.setChecked(contentPacksPrefs.isShowNewPacks());
		contentPacksSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				contentPacksPrefs.setShowNewPacks(isChecked);
				contentPacksPrefs.saveAsync(SettingsActivity.this);
			}
		});
		View contentPacksDownloadOverCellularClickable = findViewById(R.id.E);
		contentPacksDownloadOverCellularClickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row writes the pref itself and also sets the switch, whose listener saves it
				// once more.
				boolean isSwitchOn = !contentPacksPrefs.isShowNewPacks();
				contentPacksPrefs.setShowNewPacks(isSwitchOn);
				contentPacksSettingSwitch.setChecked(isSwitchOn);
				contentPacksPrefs.saveAsync(SettingsActivity.this);
			}
		});

		photoshootPrefs = PhotoshootPrefs.getInstance(this);
		final CompoundButton photoshootSettingSwitch = (CompoundButton)findViewById(R.id.H);
		photoshootSettingSwitch.setChecked(photoshootPrefs.isNotificationsEnabled());
		photoshootSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				photoshootPrefs.setNotificationsEnabled(isChecked);
				photoshootPrefs.save(SettingsActivity.this);
			}
		});
		View photoshootDownloadOverCellularClickable = findViewById(R.id.K);
		photoshootDownloadOverCellularClickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row only flips the switch, and the switch listener persists the change.
				boolean isSwitchOn = !photoshootPrefs.isNotificationsEnabled();
				photoshootSettingSwitch.setChecked(isSwitchOn);
			}
		});

		final PhotoshootPrefs photoshootGetDetailsPrefs = PhotoshootPrefs.getInstance(this);
		final CompoundButton photoshootGetDetailsSettingSwitch = (CompoundButton)findViewById(R.id.I);
		photoshootGetDetailsSettingSwitch.setChecked(photoshootGetDetailsPrefs.isEmailEnabled());
		photoshootGetDetailsSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				photoshootGetDetailsPrefs.setEmailEnabled(isChecked);
				photoshootGetDetailsPrefs.save(SettingsActivity.this);
			}
		});
		View photoshootGetDetailsClickable = findViewById(R.id.J);
		photoshootGetDetailsClickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isSwitchOn = !photoshootGetDetailsPrefs.isEmailEnabled();
				photoshootGetDetailsSettingSwitch.setChecked(isSwitchOn);
			}
		});
		
		final CompoundButton watermarkSwitch = (CompoundButton)findViewById(R.id.Z1);

		// When isPaid() is false and isHwEncoderEnabled() is not yet set, it is forced on. So without isPaid() the switch
		// always starts checked.
		if (!(prefs.isPaid() || prefs.isHwEncoderEnabled())) {
			prefs.setHwEncoderEnabled(true);
			prefs.saveAsync();
		}
		watermarkSwitch.setChecked(prefs.isHwEncoderEnabled());
		watermarkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Without isPaid() the switch is pushed back to checked and the restriction dialog is
				// shown instead. With isPaid(), a change during rendering is reverted and not saved.
				if (prefs.isPaid()) {
					if (isRenderingInProgress()) {
						buttonView.setChecked(!isChecked);
						showRenderingInProgressToast();
					} else {
						prefs.setHwEncoderEnabled(isChecked);
						prefs.saveAsync();
					}
				} else {
					buttonView.setChecked(true);
					PayWall.getInstance().showRestrictionDialog(SettingsActivity.this, RestrictionDialog.Restriction.REMOVE_WATERMARK_AND_TRAILER);
				}
			}
		});

		findViewById(R.id.Y1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRenderingInProgress()) {
					showRenderingInProgressToast();
				} else {
					// Reads prefs.isHwEncoderEnabled(), the value the watermark switch shows, and flips the switch
					// so its listener applies the same checks.
					boolean hwEncoderEnabled = prefs.isHwEncoderEnabled();
					watermarkSwitch.setChecked(!hwEncoderEnabled);
				}
			}
		});

		iapContainer = (LinearLayout) findViewById(R.id.n1);
		if (PayWall.isActive()) {
			iapContainer.setVisibility(View.GONE);
		} else {
			boolean showPurchaseRow = !Prefs.getInstance(this).isRatedApp();

			iapContainer.setVisibility(showPurchaseRow ? View.VISIBLE : View.GONE);

			if (showPurchaseRow) {
				iapContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						launchPurchase();
					}
				});

				// OPEN_IAP is honored only on a fresh launch. onQueryInventoryFinished clears it after the first
				// purchases result, so it acts at most once.
				if (savedInstanceState == null) {
					// this will only work when the activity is launched, not on config changes
					openIapFromIntent = getIntent().getBooleanExtra("OPEN_IAP", false);
				}
			}
		}

		View hevcClickable = findViewById(R.id.G);

		if (VideoSupportVerifier.getInstance().isHevcSupported()) {
			final CompoundButton hevcSwitch = (CompoundButton) findViewById(R.id.F);

			final boolean wasHevcEnabled = Prefs.getInstance(this).isHevcEnabled();

			hevcClickable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isSwitchOn = !wasHevcEnabled;
					hevcSwitch.setChecked(isSwitchOn);
				}
			});

			hevcSwitch.setChecked(wasHevcEnabled);
			hevcSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The pref is written only when no rendering is running, and only after the
					// capability tester has been started.
					if (isRenderingInProgress()) {
						showRenderingInProgressToast();
					} else {
						// test it
						new DeviceVideoCapabilitiesTester(SettingsActivity.this).runTest(SettingsActivity.this);

						prefs.setHevcEnabledFlag(isChecked);
						prefs.saveAsync();
					}
				}
			});
		} else {
			hevcClickable.setVisibility(View.GONE);
		}

		bannerManager = BannerManager.create(this);
	}

	/**
	 * Each banner call follows the matching activity lifecycle step.
	 */
	@Override
	public void onDestroy() {
		bannerManager.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		bannerManager.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		bannerManager.resume();
		// The error row shows only when isActive() is true and isPaid() is false.
		boolean showRowWithError = !Prefs.getInstance(this).isPaid() && PayWall.isActive();

		findViewById(R.id.X1).setVisibility(showRowWithError ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsFactory.getInstance().onActivityStart(this);

		// The progress view stays up until onQueryInventoryFinished hides it after the purchases query.
		if (openIapFromIntent) {
			showProgress();
		}

		videoRenderingClient.bind(this, null);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsFactory.getInstance().onActivityStop(this);

		videoRenderingClient.unbind(this);
	}

	@Override
	public void onProductPurchaseConfirmed(Purchase purchase) {
		Log.debug(purchase.getOriginalJson());
		AnalyticsFactory.getInstance().logEvent("iap_ads", "confirmed");
		// The confirmed purchase's first product is expected to be the ad-removal key.
		Log.assertTrue(purchase.getProducts().get(0).equals(iapKeysProvider.getRemoveAdsProductId()));
		removeAds(this);
		showPurchaseSuccess();
		// When opened for the purchase, the screen closes once it succeeds.
		if (openIapFromIntent) {
			finish();
		}
	}

	@Override
	public void onProductPurchaseFailed(BillingResult billingResult) {
		Log.error(TAG, "onProductPurchaseFailed: " + billingResult.getDebugMessage());
		Toast.makeText(this, "Purchase failed: " + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onQueryInventoryFinished(BillingResult billingResult, Billing.Purchases purchases) {
		Log.debug(billingResult.getDebugMessage() + "with purchases: " + purchases.d());
		hideProgress();
		// An owned purchase is restored. Only when the screen was opened with OPEN_IAP does a
		// fresh purchase flow start, and the flag is cleared either way.
		if (restorePurchaseIfOwned(this, billingResult, purchases)) {
			showPurchaseSuccess();
		} else if (openIapFromIntent) {
			launchPurchase();
		}

		openIapFromIntent = false;

	}
}
