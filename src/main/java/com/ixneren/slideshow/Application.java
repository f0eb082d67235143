/*
 * Initializes process-wide services when the app process starts. Crash reporting and the
 * face-existence check run first; in the face-database process everything else is skipped. Other
 * processes then set up analytics with remote-config defaults, video rendering, ads and native ad
 * placements, content packs, notifications, the purchase key provider, periodic tasks, a one-time
 * prefs migration, the photoshoot detector, the device id as analytics user id, and the slideshow
 * library. Pack fonts load on a background thread only in the main process, and the face database
 * is built only when the existence check succeeded.
 */
package com.ixneren.slideshow;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixneren.ads.InterstitialOnLaunch;
import com.ixneren.ads.NativeAdsIds;
import com.ixneren.ads.lib.BannerManager;
import com.ixneren.ads.lib.IxnerenAds;
import com.ixneren.common.Callbacks;
import com.ixneren.common.FileUtil;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.DeviceId;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.IxnerenAppInfo;
import com.ixneren.common.android.IxnerenApplication;
import com.ixneren.common.android.billing.IapKeysProvider;
import com.ixneren.common.android.billing.IapKeysProviderFactory;
import com.ixneren.common.android.experiments.ExperimentUtil;
import com.ixneren.common.android.geo.GeoCodingServiceProvider;
import com.ixneren.common.android.notifications.NotificationCancellerProvider;
import com.ixneren.common.android.photoshoot.PhotoshootDetectorManager;
import com.ixneren.common.android.textrendering.FontCatalog;
import com.ixneren.common.android.video.VideoSupportVerifier;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.packs.ContentPacksInstaller;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.content.packs.InstalledContentItems;
import com.ixneren.crashlytics.lib.CrashlyticsLib;
import com.ixneren.facedetection.FaceDatabase;
import com.ixneren.photopicker.PhotoPickerPrefs;
import com.ixneren.photosuite.ads.DocListAdsHelper;
import com.ixneren.photosuite.drawer.PhotoSuiteDrawer;
import com.ixneren.photosuite.editor.ShareUtils;
import com.ixneren.photosuite.jobs.PeriodicTaskService;
import com.ixneren.photosuite.jobs.PhotosuiteNotificationManager;
import com.ixneren.slideshow.moviestyle.transition.CustomTransitions;
import com.ixneren.slideshow.paywall.PayWall;
import com.ixneren.slideshow.paywall.PayWallCountryExempt;
import com.ixneren.textpicker.DynamicFontCatalog;
import com.ixneren.video.rendering.VideoRenderingService;

import java.util.concurrent.Callable;

public class Application extends MultiDexApplication {

  /**
   * Package names of sibling apps, taken from IxnerenAppInfo and exposed as constants.
   */
  public final static String collageMakerPackage = IxnerenAppInfo.COLLAGE_MAKER.getPackageName();
  public final static String faceEditorPackage = IxnerenAppInfo.FACE_EDITOR.getPackageName();
  public final static String faceChanger2Package = IxnerenAppInfo.FACE_CHANGER2.getPackageName();
  
  
  /**
   * Installs the slideshow photoshoot listener on the shared detector manager; onCreate calls this
   * near its end.
   */
  private void initPhotoshootDetector(){
	PhotoshootDetectorManager.getInstance().setListener(new SlideshowMakerPhotoshootListener());
  }

  @Override
  public void onCreate() {
    super.onCreate();

    CrashlyticsLib.init(this);

    // Runs before the process check so the face-db process also does it. Its result later gates
    // buildDatabase.
    boolean canAccessFacedb = FaceDatabase.initFaceExistence(this);

    // In the face-db process onCreate returns here, so only crash reporting and the existence
    // check have run.
    if(AndroidUtil.isFaceDbProcess(this)){
    	// want to skip the rest of the initialization in process facedb
      new StringBuilder()
        .append("Skipping rest of application initialization, as we are on faceDb process: ")
        .append(AndroidUtil.getProcessName(this));
     return;
    }

    // Remote-config defaults are gathered from each module's own defaults. One key-value pair is
    // given inline instead.
    IxnerenApplication.initialize(this, new IxnerenApplication.Features.Builder()
      .setAnalytics(this, "ANALYTICS_API_KEY")
        .enableGoogleAnalytics2(this, "GA_TRACKING_ID", 10.0)
      .startAnalytics(this)
      .setAppName("ADMOB_APP_ID")
      .setRemoteConfigDefaults(new String[0],
              SlideshowLib.getRemoteConfigDefaultValues(),
              PayWallCountryExempt.getRemoteConfigDefaultValues(),
              PhotoPickerPrefs.getRemoteConfigDefaultValues(),
              GeoCodingServiceProvider.getRemoteConfigDefaultValues(),
              IxnerenAds.getRemoteConfigDefaultValues(),
              PhotoSuiteDrawer.getRemoteConfigDefaultValues(),
              DocListAdsHelper.getRemoteConfigDefaultValues(),
              ExperimentUtil.getRemoteConfigDefaultValues(),
              InterstitialOnLaunch.getRemoteConfigDefaultValues(),
              VideoSupportVerifier.getRemoteConfigDefaultValues(),
              ShareUtils.getRemoteConfigDefaultValues(),
              new String[]{ "doclist_promo_apps", ".pcm,.fc2,.fe"},
              PayWall.getRemoteConfigDefaultValues()
      )
      .build2());

    // init video rendering
    VideoRenderingService.initialize(this);

    // init ads
    AdsHelper.initialize(this);
    BannerManager.setAdUnitId("ADMOB_BANNER_AD_UNIT_ID");
    IxnerenAds.initApp(this);

    String fbPpid = "FB_PLACEMENT_ID_EXTENSIONS_LIST";
    NativeAdsIds.setPlacementId(NativeAdsIds.Slot.FB_EXTENSIONS_LIST, fbPpid);
    fbPpid = "FB_PLACEMENT_ID_POST_SHARE_WALL";
    NativeAdsIds.setPlacementId(NativeAdsIds.Slot.FB_POST_SHARE_WALL, fbPpid);
    fbPpid = "FB_PLACEMENT_ID_DOC_LIST";
    NativeAdsIds.setPlacementId(NativeAdsIds.Slot.FB_DOC_LIST, fbPpid);
    fbPpid = "FB_PLACEMENT_ID_DOC_LIST_2ND";
    NativeAdsIds.setPlacementId(NativeAdsIds.Slot.FB_DOC_LIST_2ND, fbPpid);

    // The callable reports whether at least one user-generated slideshow exists, and the launch
    // interstitial is given it as its condition.
    InterstitialOnLaunch.initialize(this, "ADMOB_INTERSTITIAL_AD_UNIT_ID", 1, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return Files.countSlideshows(Application.this, Files.SlideshowType.USER_GENERATED) > 0;
      }
    });

    String backendUrl = "https://cdn.example/";
    // After each pack install, packs with a font item reload the font catalog from the packs'
    // fonts directory. Transitions and director options are reloaded for every pack.
    ContentPacksManager.getInstance().initialize(this, backendUrl, com.ixneren.collagemaker.lib.Files.getPacksDir(this), new ContentPacksInstaller.Listener() {

      @Override
      public void onPackInstalled(String packId) {
          InstalledContentItems installedContentItems = InstalledContentItems.getInstance(getApplicationContext());
        if(installedContentItems.packHasType(packId, ContentItem.Type.FONT)){
          FontCatalog catalog = FontCatalog.getInstance();
          String dir = FileUtil.joinPath(com.ixneren.collagemaker.lib.Files.getPacksDir(getApplicationContext()), "fonts");
          catalog.loadFontsFromDir(dir);
        }
        CustomTransitions.getInstance().reload();
        MovieDirectorList.initOptions();
      }
    });

    NotificationCancellerProvider.setCanceller(PhotosuiteNotificationManager.getInstance());

    // Font loading reads the packs directory from disk, so it runs on a background thread, and
    // only in the main process.
    if(AndroidUtil.isMainProcess(this)){
      AndroidUtil.runInBackground(new Runnable() {
        @Override
        public void run() {
          FontCatalog catalog = FontCatalog.getInstance();
          String dir = FileUtil.joinPath(com.ixneren.collagemaker.lib.Files.getPacksDir(getApplicationContext()), "fonts");
          catalog.loadFontsFromDir(dir);
          DynamicFontCatalog.installPreviouslyInstalledDynamicFonts(getApplicationContext());
        }});
    } 
    
    // Building is skipped when the earlier existence check returned false.
    if(canAccessFacedb){
        FaceDatabase.buildDatabase(this);
    }
    
    // Copies this app's overscroll flag into the shared flags under the photo picker's key, and
    // only when it is set.
    if (Flags.shouldPreventOverscroll()) {
        com.ixneren.common.android.Flags.getInstance().set("com.ixneren.photopicker.flag.prevent_overscroll", true);
    }

    // Registers the purchase key provider for the remove-ads product under this app's package
    // name.
    IapKeysProviderFactory.setProvider(new IapKeysProvider("com.ixneren.slideshow.remove_ads",
            "kZTgLwRdGnTLKrf7PrMADpmIZG4g8broIfldGIYg6CcGv6sF+V1XatxIJCweTAJ9WUsLVQyCfTsmtcagLSotrvBnE6dJRhW1iF2LcBUtzVOYDF7liHOOZe4+1L0YNq1ZuauUBJXIRgQN4GVO9GkWiOfZmZojVhdVuSGFDS+OGDv4roHmLdU9ai8+v6goPhhkTeGCvxbBvcmxS20JwDtwyQ7IejGu75s35MVtW1cHGvCTpSA0ly5+tNkoraMwhTLqHMV38h7F7jkKWYf4KhKr5PpjtbpNggHK1aQBwDQ78Yy4xDLprzviEGiCCiDh5dVi50rx2j16YXlt9IInRxp1dNFLtHFl/s/CQuD36SErXB83XDghmJYb3x1QFLSItcqc0UsRbtrkFrFM7iIG+gvB9pnMbDgsiJhQeLxwdcVNlNxLpcWn+q3UthnxTXF48E/t1VFkfCJBEZKSGzi3RsbbDhll+CqaAluFQ8r+b7bCbgTCGD39t0oVS/KdcqGPDY1ewsyw4CPTEKv5ooK50DCwNGQ6s54t3hf+BQvu0IXH7zlrB9X5FIuxYiuocjHPbyKwZ8cPKQGzYlqFV0sfzVbzuQ==",
            AndroidUtil.getPackageName(this),
            "(C) All rights reserved."));

    // schedule periodic tasks
    PeriodicTaskService.schedule(
            this,
            PeriodicTaskService.Run.ON_SCHEDULE);

    String upgradeId = "migrate_photoshoot_prefs";
    // The migration runs only when the helper reports the first occurrence of this id.
    if(AndroidUtil.isFirstTimeEvent(this, upgradeId, null)){
        Log.info("Upgrade", "First time running upgrade");
        Prefs.migratePhotoshootPrefs(this);
    }

    initPhotoshootDetector();

    // The device id arrives by callback and is then set as the user id on both Firebase Analytics
    // and the app's analytics instance.
    DeviceId.requestDeviceId(this, new Callbacks.Callback<String>() {
        @Override
        public void onResult(String deviceId) {
            FirebaseAnalytics.getInstance(Application.this).setUserId(deviceId);
            AnalyticsFactory.getInstance().setUserId(deviceId);
        }
    });

    SlideshowLib.initialize(this, null);

    // Both notification helpers are called on every process start; they decide for themselves
    // whether to show.
    NewFeatureNotification.showVideoFeatureNotification(this);
    NewFeatureNotification.showSale2017Notification(this);
  }
}
