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
	 * Reports false while the rendering client has no service bound.
	 */
	private boolean isRenderingInProgress() {
		if (videoRenderingClient.getRenderingService() != null) {
			return videoRenderingClient.getRenderingService().isRendering();
		}
		return false;
	}

	private void launchPurchase() {
		y0(iapKeysProvider.a());
	}

	/**
	 * Restores only when billing answered OK, the ad-removal key is among the purchases and v() is
	 * not yet set. Otherwise nothing changes and it returns false.
	 */
	private boolean restorePurchaseIfOwned(Context context, BillingResult billingResult, Billing.Purchases purchases) {
		Prefs prefs = Prefs.c(context);
		if (billingResult.b() == BillingClient.BillingResponseCode.OK && purchases != null &&
				purchases.c(iapKeysProvider.a()) &&
				!prefs.v()) {
			// purchase is valid but the ad-free pref is not yet set. fix it here.
			AnalyticsFactory.a().l("iap_ads", "restored");
			removeAds(context);
			return true;
		}

		return false;
	}

	/**
	 * Unchecking Z1 fires the watermark switch listener, so that listener's A() and rendering
	 * checks run as part of removing ads.
	 */
	private void removeAds(Context c) {
		AnalyticsFactory.a().l("iap_ads", "removed");
		Prefs prefs = Prefs.c(c);
		prefs.U();
		prefs.I();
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

		ActionBar actionBar = f0();
		actionBar.s(true);
		actionBar.w(R.string.p2);

        final Prefs prefs = Prefs.c(this);

		View accountSettingsClickable = findViewById(R.id.a);
		if (PayWall.x()) {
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
				boolean isSwitchOn = !prefs.r();
				memoryDumpSwitch.setChecked(isSwitchOn);
				prefs.i0(isSwitchOn);
				prefs.J();
			}
		});



		memoryDumpSwitch.setChecked(prefs.r());
		memoryDumpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.i0(isChecked);
				prefs.J();
			}
		});

		contentPacksPrefs = ContentPacksPrefs.c(this);
		final CompoundButton contentPacksSettingSwitch = (CompoundButton)findViewById(R.id.D);
		contentPacksSettingSwitch.setChecked(contentPacksPrefs.l());
		contentPacksSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				contentPacksPrefs.s(isChecked);
				contentPacksPrefs.p(SettingsActivity.this);
			}
		});
		View contentPacksDownloadOverCellularClickable = findViewById(R.id.E);
		contentPacksDownloadOverCellularClickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row writes the pref itself and also sets the switch, whose listener saves it
				// once more.
				boolean isSwitchOn = !contentPacksPrefs.l();
				contentPacksPrefs.s(isSwitchOn);
				contentPacksSettingSwitch.setChecked(isSwitchOn);
				contentPacksPrefs.p(SettingsActivity.this);
			}
		});

		photoshootPrefs = PhotoshootPrefs.a(this);
		final CompoundButton photoshootSettingSwitch = (CompoundButton)findViewById(R.id.H);
		photoshootSettingSwitch.setChecked(photoshootPrefs.c());
		photoshootSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				photoshootPrefs.g(isChecked);
				photoshootPrefs.e(SettingsActivity.this);
			}
		});
		View photoshootDownloadOverCellularClickable = findViewById(R.id.K);
		photoshootDownloadOverCellularClickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row only flips the switch, and the switch listener persists the change.
				boolean isSwitchOn = !photoshootPrefs.c();
				photoshootSettingSwitch.setChecked(isSwitchOn);
			}
		});

		final PhotoshootPrefs photoshootGetDetailsPrefs = PhotoshootPrefs.a(this);
		final CompoundButton photoshootGetDetailsSettingSwitch = (CompoundButton)findViewById(R.id.I);
		photoshootGetDetailsSettingSwitch.setChecked(photoshootGetDetailsPrefs.b());
		photoshootGetDetailsSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				photoshootGetDetailsPrefs.f(isChecked);
				photoshootGetDetailsPrefs.e(SettingsActivity.this);
			}
		});
		View photoshootGetDetailsClickable = findViewById(R.id.J);
		photoshootGetDetailsClickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isSwitchOn = !photoshootGetDetailsPrefs.b();
				photoshootGetDetailsSettingSwitch.setChecked(isSwitchOn);
			}
		});
		
		final CompoundButton watermarkSwitch = (CompoundButton)findViewById(R.id.Z1);

		// When A() is false and s() is not yet set, s() is forced on. So without A() the switch
		// always starts checked.
		if (!(prefs.A() || prefs.s())) {
			prefs.k0(true);
			prefs.J();
		}
		watermarkSwitch.setChecked(prefs.s());
		watermarkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Without A() the switch is pushed back to checked and the restriction dialog is
				// shown instead. With A(), a change during rendering is reverted and not saved.
				if (prefs.A()) {
					if (isRenderingInProgress()) {
						buttonView.setChecked(!isChecked);
						showRenderingInProgressToast();
					} else {
						prefs.k0(isChecked);
						prefs.J();
					}
				} else {
					buttonView.setChecked(true);
					PayWall.p().K(SettingsActivity.this, RestrictionDialog.Restriction.REMOVE_WATERMARK_AND_TRAILER);
				}
			}
		});

		findViewById(R.id.Y1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRenderingInProgress()) {
					showRenderingInProgressToast();
				} else {
					// Reads prefs.s(), the value the watermark switch shows, and flips the switch
					// so its listener applies the same checks.
					boolean hwEncoderEnabled = prefs.s();
					watermarkSwitch.setChecked(!hwEncoderEnabled);
				}
			}
		});

		iapContainer = (LinearLayout) findViewById(R.id.n1);
		if (PayWall.x()) {
			iapContainer.setVisibility(View.GONE);
		} else {
			boolean showPurchaseRow = !Prefs.c(this).v();

			iapContainer.setVisibility(showPurchaseRow ? View.VISIBLE : View.GONE);

			if (showPurchaseRow) {
				iapContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						launchPurchase();
					}
				});

				// OPEN_IAP is honored only on a fresh launch. x0 clears it after the first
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

			final boolean wasHevcEnabled = Prefs.c(this).C();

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

						prefs.j0(isChecked);
						prefs.J();
					}
				}
			});
		} else {
			hevcClickable.setVisibility(View.GONE);
		}

		bannerManager = AdsHelper.createBannerManager(this);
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
		// The error row shows only when x() is true and A() is false.
		boolean showRowWithError = !Prefs.c(this).A() && PayWall.x();

		findViewById(R.id.X1).setVisibility(showRowWithError ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsFactory.a().q(this);

		// The progress view stays up until x0 hides it after the purchases query.
		if (openIapFromIntent) {
			showProgress();
		}

		videoRenderingClient.bind(this, null);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsFactory.a().p(this);

		videoRenderingClient.unbind(this);
	}

	@Override
	public void v0(Purchase purchase) {
		Log.j(purchase.c());
		AnalyticsFactory.a().l("iap_ads", "confirmed");
		// The confirmed purchase's first product is expected to be the ad-removal key.
		Log.c(purchase.h().get(0).equals(iapKeysProvider.a()));
		removeAds(this);
		showPurchaseSuccess();
		// When opened for the purchase, the screen closes once it succeeds.
		if (openIapFromIntent) {
			finish();
		}
	}

	@Override
	public void w0(BillingResult billingResult) {
		Log.e(TAG, "onProductPurchaseFailed: " + Billing.l(billingResult));
		Toast.makeText(this, "Purchase failed: " + billingResult.a(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void x0(BillingResult billingResult, Billing.Purchases purchases) {
		Log.j(Billing.l(billingResult) + "with purchases: " + purchases.d());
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
