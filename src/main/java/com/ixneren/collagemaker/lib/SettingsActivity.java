/*
 * Settings screen that binds toggle rows to three preference stores and sells a remove-ads product
 * through its base class's billing callbacks. Each toggle row has a switch whose listener writes
 * and saves the preference; tapping the row flips the stored value and updates the switch. When
 * opened with the OPEN_IAP extra, onStart shows a progress view, and the inventory result later
 * either restores an owned purchase or launches the purchase flow. A confirmed or restored
 * purchase sets the prefs flag that hides the purchase row, disables ads and removes the banner,
 * whose lifecycle follows the activity's.
 */
package com.ixneren.collagemaker.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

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
import com.ixneren.content.packs.ContentPacksPrefs;
import com.ixneren.slideshow.AccountDetailsActivity;

public class SettingsActivity extends InAppPurchaseAppCompatActivity{
  private static final String tag = "SettingsActivity";
  /**
   * True only when this instance was created fresh from an intent with OPEN_IAP set and the
   * purchase row is shown. It drives the progress view, the automatic purchase launch and
   * finishing after a confirmed purchase.
   */
  private boolean openIapOnStart = false;
  private Prefs prefs;
  private LinearLayout iapLayout;
  private final IapKeysProvider iapKeysProvider = IapKeysProviderFactory.getProvider();
  private PhotoshootPrefs photoshootPrefs;
  private ContentPacksPrefs contentPacksPrefs;
  private BannerManager bannerManager;
  
  private View progressView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.i);

    contentPacksPrefs = ContentPacksPrefs.getInstance(this);
    prefs = Prefs.getInstance(this);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(R.string.k0);
    
    View manageAccountLayout = findViewById(R.id.a);
    // The account row opens account details only when the feature is enabled; otherwise it is
    // removed from the layout.
    if (Application.getInstance().isFeatureEnabled()) {
      manageAccountLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(SettingsActivity.this, AccountDetailsActivity.class);
          startActivity(intent);
        }
      });
    } else {
      manageAccountLayout.setVisibility(View.GONE);
    }
    
       
    final CompoundButton adsSwitch = (CompoundButton) findViewById(R.id.r);
    adsSwitch.setChecked(contentPacksPrefs.isShowNewPacks());
    adsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        contentPacksPrefs.setShowNewPacks(isChecked);
        contentPacksPrefs.saveAsync(SettingsActivity.this);
      }
    });

    // Tapping the row flips the stored value and sets the switch. Because the switch listener also
    // fires when its state changes, the value is written and saved from both places.
    View adsLayout = findViewById(R.id.s);
    adsLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean showNewPacks = !contentPacksPrefs.isShowNewPacks();
        adsSwitch.setChecked(showNewPacks);
        contentPacksPrefs.setShowNewPacks(showNewPacks);
        contentPacksPrefs.saveAsync(SettingsActivity.this);
      }
    });

    // The purchase option is hidden once bought and in the XCM app
    if (prefs.isHasRatedApp() || Application.getInstance().getAppType() == Application.CollageMakerAppType.XCM) {
      iapLayout = (LinearLayout)findViewById(R.id.M0);
      iapLayout.setVisibility(View.GONE);
    } else {
      // The extra is read only on a fresh start, so a recreated activity (savedInstanceState
      // present) does not reopen the purchase automatically.
      iapLayout = (LinearLayout)findViewById(R.id.M0);
      iapLayout.setVisibility(View.VISIBLE);
      iapLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          launchPurchase();
        }
      });
      if (savedInstanceState == null) {
        openIapOnStart = getIntent().getBooleanExtra("OPEN_IAP", false);
      }
    }
    
    View vcmSettingsLayout = findViewById(R.id.q1);
    
    // The update-dialog toggle exists only in the VCM app; in other apps its row is hidden and no
    // listeners are attached.
    if (Application.getInstance().getAppType() == Application.CollageMakerAppType.VCM) {
      vcmSettingsLayout.setVisibility(View.VISIBLE);
      
      final CompoundButton showUpdateSwitch = (CompoundButton)findViewById(R.id.p1);
      vcmSettingsLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          boolean showUpdate = !prefs.isShowUpdateDialog();
          showUpdateSwitch.setChecked(showUpdate);
          prefs.setShowUpdateDialog(showUpdate);
          prefs.savePrefsAsync();
        }
      });
      
      showUpdateSwitch.setChecked(prefs.isShowUpdateDialog());
      showUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          prefs.setShowUpdateDialog(isChecked);
          prefs.savePrefsAsync();
        }
      });
    } else {
      vcmSettingsLayout.setVisibility(View.GONE);
    }
    
    photoshootPrefs = PhotoshootPrefs.getInstance(this);
    
    final CompoundButton showAnimationsManySwitch = (CompoundButton) findViewById(R.id.v);
    showAnimationsManySwitch.setChecked(photoshootPrefs.isShowAnimationsMany());
    showAnimationsManySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        photoshootPrefs.setShowAnimationsMany(isChecked);
        photoshootPrefs.saveAsync(SettingsActivity.this);
      }

    });
    View showAnimationsManyLayout = findViewById(R.id.w);
    // The row click only changes the switch; the switch's change listener then stores and saves
    // the new value. The second animations row below works the same way.
    showAnimationsManyLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean showAnimations = !photoshootPrefs.isShowAnimationsMany();
        showAnimationsManySwitch.setChecked(showAnimations);
      }
    });

    final CompoundButton showAnimationsSecondSwitch = (CompoundButton) findViewById(R.id.x);
    showAnimationsSecondSwitch.setChecked(photoshootPrefs.isShowAnimationsSecond());
    showAnimationsSecondSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        photoshootPrefs.setShowAnimationsSecond(isChecked);
        photoshootPrefs.saveAsync(SettingsActivity.this);
      }

    });
    View showAnimationsLayoutSecondLayout = findViewById(R.id.y);
    showAnimationsLayoutSecondLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean showAnimations = !photoshootPrefs.isShowAnimationsSecond();
        showAnimationsSecondSwitch.setChecked(showAnimations);
      }
    });
    
    progressView = findViewById(R.id.v0);

    
    // Created last in onCreate; onPause, onResume and onDestroy forward to it.
    bannerManager = BannerManager.create(this);
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    bannerManager.destroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    // The banner is paused before the activity pauses and resumed after it resumes.
    bannerManager.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    bannerManager.resume();
  }

  @Override
  public void onStart() {
    super.onStart();
    AnalyticsFactory.getInstance().onActivityStart(this);
    // The progress view stays visible until onQueryInventoryFinished hides it.
    if (openIapOnStart) {
      showProgress();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    AnalyticsFactory.getInstance().onActivityStop(this);
  }

  private void launchPurchase() {
    purchaseProduct(iapKeysProvider.getRemoveAdsProductId());
  }

  /**
   * Returns true only when the query succeeded, the purchases include the remove-ads product and
   * the flag is not already set. A restore is therefore applied once; after resetAdsPurchase sets
   * the flag, later queries return false.
   */
  private boolean checkRestoredPurchase(BillingResult billingResult,
      Billing.Purchases purchases) {

    // response code 0 means OK
    if ((billingResult.getResponseCode() == 0) &&
        (purchases!= null) && 
        purchases.hasProduct(iapKeysProvider.getRemoveAdsProductId()) && 
        !prefs.isHasRatedApp()) {
      AnalyticsFactory.getInstance().logEvent("iap_ads", "restored");
      resetAdsPurchase();
      return true;
    }
    return false;
  }

  /**
   * Records the purchase: it sets the prefs flag that hides the purchase row and blocks further
   * restores, saves prefs with savePrefs rather than the async variant used elsewhere, and turns
   * ads off through AdsSettings.
   */
  private void resetAdsPurchase() {
    AnalyticsFactory.getInstance().logEvent("iap_ads", "failed");
    prefs.markHasRatedApp();
    prefs.savePrefs();
    AdsSettings.disableAds();
  }

  /**
   * Updates the visible screen after a purchase or restore: drops the banner, hides the purchase
   * row and shows a long toast.
   */
  private void onAdsRemoved() {
    bannerManager.removeBanner(this);
    iapLayout.setVisibility(View.GONE);
    Toast.makeText(this, R.string.b, Toast.LENGTH_LONG).show();
  }

  private void showProgress() {
    progressView.setVisibility(View.VISIBLE);
  }

  private void hideProgress() {
    progressView.setVisibility(View.GONE);
  }

  @Override
  public void onProductPurchaseConfirmed(Purchase purchase) {
    AnalyticsFactory.getInstance().logEvent("iap_ads", "confirmed");
    // Checks that the first product of the purchase is the remove-ads product.
    Log.assertTrue(purchase.getProducts().get(0).equals(iapKeysProvider.getRemoveAdsProductId()));
    resetAdsPurchase();
    onAdsRemoved();
    // When the screen was opened just to buy, it closes once the purchase is confirmed.
    if (openIapOnStart) {
      finish();
    }
  }

  @Override
  public void onProductPurchaseFailed(BillingResult result) {
    // A failure is logged and shown with the billing debug message; the purchase row stays
    // visible, so the user can try again.
    Log.error(tag, "onProductPurchaseFailed: " + result.getDebugMessage());
    Toast.makeText(this, "Purchase failed: " + result.getDebugMessage(), Toast.LENGTH_LONG).show();
  }

  @Override
  public void onQueryInventoryFinished(BillingResult billingResult, Billing.Purchases purchases) {
    hideProgress();
    // A restored purchase takes priority. The purchase flow is launched automatically only when
    // nothing was restored and the screen was opened with OPEN_IAP.
    if (checkRestoredPurchase(billingResult, purchases)) {
      onAdsRemoved();
    } else if (openIapOnStart) {
      launchPurchase();
    }
  }
}
