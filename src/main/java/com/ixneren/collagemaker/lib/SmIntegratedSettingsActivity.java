/*
 * Settings screen that ties each toggle row and its switch to a stored preference. It reads the
 * current value into the switch on create and writes changes back when the user flips either the
 * row or the switch. Content-pack, slideshow and photoshoot preference objects are fetched once in
 * onCreate and shared by all listeners. Video-related toggles ask a rendering-service client,
 * bound in onStart and unbound in onStop, and refuse changes while a render runs. A banner manager
 * created at the end of onCreate follows the pause, resume and destroy callbacks, and onResume
 * also decides whether the banner and the upgrade row are shown.
 */
package com.ixneren.collagemaker.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.AdsSettings;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.photoshoot.PhotoshootPrefs;
import com.ixneren.common.android.video.VideoSupportVerifier;
import com.ixneren.content.packs.ContentPacksPrefs;
import com.ixneren.slideshow.AccountDetailsActivity;
import com.ixneren.slideshow.PurchasePlanActivity;
import com.ixneren.slideshow.paywall.PayWall;
import com.ixneren.slideshow.paywall.RestrictionDialog;
import com.ixneren.video.rendering.DeviceVideoCapabilitiesTester;
import com.ixneren.video.rendering.VideoRenderingClient;

/**
 * Presents the app's settings
 */
public class SmIntegratedSettingsActivity extends AppCompatActivity {

  private ContentPacksPrefs contentPacksPrefs;
  private com.ixneren.slideshow.Prefs slideshowPrefs;
  private PhotoshootPrefs photoshootPrefs;

  /**
   * Created with the activity but only connected between onStart and onStop; outside that window
   * it has no service.
   */
  private VideoRenderingClient videoRenderingClient = new VideoRenderingClient();

  private BannerManager bannerManager;

  /**
   * An unbound service counts as not rendering, so guarded toggles go through when no connection
   * exists.
   */
  private boolean isVideoRendering() {
    if (videoRenderingClient.getRenderingService() != null) {
      return videoRenderingClient.getRenderingService().isRendering();
    }
    return false;
  }

  private void showRenderingBusyToast() {
    Toast.makeText(this, com.ixneren.slideshow.lib.R.string.rendering_in_progress, Toast.LENGTH_LONG).show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_settings);

    contentPacksPrefs = ContentPacksPrefs.getInstance(this);

    Prefs.getInstance(this);

    slideshowPrefs = com.ixneren.slideshow.Prefs.getInstance(this);
    
    // Assumes the activity theme supplies an action bar; without one getSupportActionBar returns
    // null and the next call throws.
    ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setTitle(R.string.settings);

    View accountProfile = findViewById(R.id.account_row);
    // The account row is reachable only when the application's feature flag is on; otherwise it is
    // removed from the layout entirely.
    if (Application.getInstance().isFeatureEnabled()) {
      accountProfile.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          startActivity(new Intent(SmIntegratedSettingsActivity.this, AccountDetailsActivity.class));
        }
      });
    } else {
      accountProfile.setVisibility(View.GONE);
    }

    findViewById(R.id.upgrade_row).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        startActivity(new Intent(SmIntegratedSettingsActivity.this, PurchasePlanActivity.class));
      }
    });
    
    
    final CompoundButton showNewPacksSwitch = (CompoundButton) findViewById(R.id.show_new_packs_switch);
    // The initial value is set before the listener is attached, so opening the screen does not
    // trigger a save.
    showNewPacksSwitch.setChecked(contentPacksPrefs.isShowNewPacks());
    showNewPacksSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        contentPacksPrefs.setShowNewPacks(isChecked);
        contentPacksPrefs.saveAsync(SmIntegratedSettingsActivity.this);
      }
    });

    // Tapping the row flips the stored value rather than reading the switch. It saves directly,
    // and the switch listener fired by setChecked saves as well.
    findViewById(R.id.show_new_packs_row).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        boolean newVal = !contentPacksPrefs.isShowNewPacks();
        showNewPacksSwitch.setChecked(newVal);
        contentPacksPrefs.setShowNewPacks(newVal);
        contentPacksPrefs.saveAsync(SmIntegratedSettingsActivity.this);
      }
    });

    View slideshowPrefsRow = findViewById(R.id.dump_memory_row);
    final CompoundButton sprefsDumpMemOnOOMSwitch = (CompoundButton) findViewById(R.id.dump_memory_switch);
    slideshowPrefsRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean newVal = !slideshowPrefs.isMemoryDumpEnabled();
        sprefsDumpMemOnOOMSwitch.setChecked(newVal);
        slideshowPrefs.setMemoryDumpEnabled(newVal);
        slideshowPrefs.saveAsync();
      }
    });
    // Set after the row listener but before the change listener, so the initial state is not
    // written back.
    sprefsDumpMemOnOOMSwitch.setChecked(slideshowPrefs.isMemoryDumpEnabled());

    sprefsDumpMemOnOOMSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        slideshowPrefs.setMemoryDumpEnabled(isChecked);
        slideshowPrefs.saveAsync();
      }
    });
    photoshootPrefs = PhotoshootPrefs.getInstance(this);

    final CompoundButton useEmailSwitch = (CompoundButton) findViewById(R.id.use_email_switch);
    useEmailSwitch.setChecked(photoshootPrefs.isEmailEnabled());
    useEmailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        photoshootPrefs.setEmailEnabled(isChecked);
        photoshootPrefs.save(SmIntegratedSettingsActivity.this);
      }
    });

    // The row only moves the switch; the switch listener does the saving.
    findViewById(R.id.use_email_row).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        useEmailSwitch.setChecked(!photoshootPrefs.isEmailEnabled());
      }
    });

    final CompoundButton exportToDropboxSwitch = (CompoundButton) findViewById(R.id.export_to_dropbox_switch);
    exportToDropboxSwitch.setChecked(photoshootPrefs.isExportToDropboxEnabled());
    exportToDropboxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        photoshootPrefs.setExportToDropboxEnabled(isChecked);
        photoshootPrefs.save(SmIntegratedSettingsActivity.this);
      }
    });

    findViewById(R.id.export_to_dropbox_row).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        exportToDropboxSwitch.setChecked(!photoshootPrefs.isExportToDropboxEnabled());
      }
    });

    View hardwareAcceleratedEncoderRow = findViewById(R.id.hw_encoder_row);
    // When the paywall hides the watermark setting, the hardware-encoder row is removed and none
    // of its listeners are attached.
    if (PayWall.getInstance().isWatermarkSettingHidden()) {
      hardwareAcceleratedEncoderRow.setVisibility(View.GONE);
    } else {
      final CompoundButton hardwareAcceleratedEncoderSwitch = (CompoundButton) findViewById(R.id.hw_encoder_switch);
      hardwareAcceleratedEncoderSwitch.setChecked(slideshowPrefs.isHwEncoderEnabled());

      hardwareAcceleratedEncoderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // There are three outcomes. Paid and idle saves the new value. Paid while rendering
          // reverts the switch and shows a toast. Unpaid forces the switch back on and opens the
          // watermark-and-trailer restriction dialog. CompoundButton does not notify again for a
          // setChecked made inside its own listener, so these reverts do not loop.
          if (slideshowPrefs.isPaid()) {
            if (isVideoRendering()) {
              buttonView.setChecked(!isChecked);
              showRenderingBusyToast();
            } else {
              slideshowPrefs.setHwEncoderEnabled(isChecked);
              slideshowPrefs.saveAsync();
            }
          } else {
            buttonView.setChecked(true);
            PayWall.getInstance().showRestrictionDialog(SmIntegratedSettingsActivity.this,
                RestrictionDialog.Restriction.REMOVE_WATERMARK_AND_TRAILER);
          }
        }
      });

      hardwareAcceleratedEncoderRow.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Checks rendering before touching the switch, so a busy renderer yields only the toast.
          // Otherwise the toggle goes through the switch listener and its paid check.
          if (isVideoRendering()) {
            showRenderingBusyToast();
          } else {
            boolean newVal = !slideshowPrefs.isHwEncoderEnabled();
            hardwareAcceleratedEncoderSwitch.setChecked(newVal);
          }
        }
      });
    }

    View hevcRow = findViewById(R.id.hevc_row);
    VideoSupportVerifier videoSupportVerifier = VideoSupportVerifier.getInstance();
    
    boolean hevcSupport = videoSupportVerifier.isHevcSupported();
    
    // The HEVC row appears only when the verifier reports HEVC support; otherwise it is hidden and
    // gets no listeners.
    if (hevcSupport) {
      final CompoundButton hevcSwitch = (CompoundButton) findViewById(R.id.hevc_switch);
      final boolean currentHevcEnabled = slideshowPrefs.isHevcEnabled();
      hevcRow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hevcSwitch.setChecked(!slideshowPrefs.isHevcEnabled());
        }
      });
      // Seeded from the value read above, before the listener is attached, so opening the screen
      // neither runs the device test nor saves.
      hevcSwitch.setChecked(currentHevcEnabled);
      hevcSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

          if (isVideoRendering()) {
            buttonView.setChecked(!isChecked);
            showRenderingBusyToast();
          } else {
            //call device test
            DeviceVideoCapabilitiesTester dct = new DeviceVideoCapabilitiesTester(SmIntegratedSettingsActivity.this);
            // The test runs on every accepted change, whether enabling or disabling, and the flag
            // is saved right after without reading any result from the test.
            dct.runTest(SmIntegratedSettingsActivity.this);
            // save hevcEnabled flag
            slideshowPrefs.setHevcEnabledFlag(isChecked);
            slideshowPrefs.saveAsync();
          }
        }
      });
    } else {
      hevcRow.setVisibility(View.GONE);
    }

    // Created last in onCreate; the lifecycle methods below use it without a null check.
    bannerManager = BannerManager.create(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    bannerManager.destroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handles the action-bar up arrow enabled in onCreate by closing this screen.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    // Paused before the superclass call, mirroring onResume, which resumes it after super.
    bannerManager.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Banner blocking is checked again on every resume, so a change made while away takes effect
    // on return; the banner is resumed only when it is shown.
    if (AdsSettings.isBlocked(AdsSettings.AdType.BANNER)) {
      bannerManager.hideBanner();
    } else {
      bannerManager.showBanner(this);
      bannerManager.resume();
    }

    // Recomputed on each resume, so the upgrade row hides once the prefs report paid or the
    // paywall reports no upgrade.
    boolean upgradeEnabled = !slideshowPrefs.isPaid() && PayWall.isUpgradeAvailable();
    findViewById(R.id.upgrade_row).setVisibility(upgradeEnabled ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onStart() {
    super.onStart();
    AnalyticsFactory.getInstance().onActivityStart(this);
    // Binding here and unbinding in onStop keeps the rendering-service connection to the started
    // period of the activity.
    videoRenderingClient.bind(this, null);
  }

  @Override
  public void onStop() {
    super.onStop();
    AnalyticsFactory.getInstance().onActivityStop(this);
    videoRenderingClient.unbind(this);
  }
}
