/*
 * Configures the collage app at startup: it chooses its app type, sets up analytics and
 * remote-config defaults, and in onCreate wires ads, billing, user ids and the slideshow feature.
 * initAppComponents feeds the features builder key/value default arrays gathered from the app and
 * many library modules, then registers an experiment. onCreate sets the debug flag and preferences
 * name before calling the base onCreate and stops early on the face database process. Otherwise it
 * registers ad unit and placement ids, an interstitial gate based on the user's collage count, the
 * remove-ads purchase keys and a device-id callback. The slideshow library is initialized only
 * when the feature is enabled, and the feature is then turned off on devices without video
 * support.
 */
package com.ixneren.collagemaker.photo;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixneren.ads.InterstitialOnLaunch;
import com.ixneren.ads.NativeAdsIds;
import com.ixneren.ads.lib.BannerManager;
import com.ixneren.ads.lib.IxnerenAds;
import com.ixneren.collagemaker.lib.Flags;
import com.ixneren.common.AdsSettings;
import com.ixneren.common.Callbacks;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.DeviceId;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.IxnerenApplication;
import com.ixneren.common.android.billing.IapKeysProvider;
import com.ixneren.common.android.billing.IapKeysProviderFactory;
import com.ixneren.common.android.experiments.ExperimentList;
import com.ixneren.common.android.experiments.ExperimentUtil;
import com.ixneren.common.android.geo.GeoCodingServiceProvider;
import com.ixneren.common.android.video.VideoSupportVerifier;
import com.ixneren.photosuite.ads.DocListAdsHelper;
import com.ixneren.photosuite.drawer.PhotoSuiteDrawer;
import com.ixneren.slideshow.Files;
import com.ixneren.slideshow.Prefs;
import com.ixneren.slideshow.SlideshowLib;
import com.ixneren.slideshow.paywall.PayWall;
import com.ixneren.slideshow.paywall.PayWallCountryExempt;

import java.util.concurrent.Callable;

public class Application extends com.ixneren.collagemaker.lib.Application {

	@Override
	public CollageMakerAppType getAppType() {
		// The type this app reports to the shared collage library code.
		return CollageMakerAppType.PCM;
	}

	@Override
	protected void initAppComponents() {
		// Each remote-config array is read as alternating keys and values; the app's own first
		// array turns native ads in the document list on, allows interstitials after one collage,
		// leaves media codec video rendering on and gives an empty custom image descriptor list.
		IxnerenApplication.initialize(this, new IxnerenApplication.Features
				.Builder()
				.setAnalytics(this, "YOUR_FLURRY_API_KEY")
				.enableGoogleAnalytics2(this, "YOUR_GA_TRACKING_ID", 10)
				.startAnalytics(this)
				.setAppName("YOUR_ADMOB_APP_ID")
				.setRemoteConfigDefaults(
				  new String[]{"native_ad_in_doc_list", "true",
				  "min_num_collages_for_interstitials", "1",
					"disable_media_codec_video_rendering", "false",
					"customImagesDescriptorFileNames", ""},
					GeoCodingServiceProvider.getRemoteConfigDefaultValues(),
					PhotoSuiteDrawer.getRemoteConfigDefaultValues(),
					DocListAdsHelper.getRemoteConfigDefaultValues(),
					new String[]{"doclist_promo_apps", ".sm,.fc2,.vcm,.fe"},
					IxnerenAds.getRemoteConfigDefaultValues(),
					ExperimentUtil.getRemoteConfigDefaultValues(),
					InterstitialOnLaunch.getRemoteConfigDefaultValues(),
					SlideshowLib.getRemoteConfigDefaultValues(),
					PayWallCountryExempt.getRemoteConfigDefaultValues(),
					VideoSupportVerifier.getRemoteConfigDefaultValues(),
					PayWall.getRemoteConfigDefaultValues(),
					ExperimentUtil.getRemoteConfigDefaultValues())
				.build2());

    ExperimentUtil.registerExperiment(ExperimentList.ExperimentId.RESTRICTION_DIALOG_FUNNEL_CLEAR_TEXTS, 3);
	}
	
	@Override
	public void onCreate() {
		// Both are set before super.onCreate(), so anything the base onCreate does already sees
		// debugging on and this preferences name.
		Flags.setDebugging(true);
		Prefs.setPrefsName("pcm_sm");

		super.onCreate();
		// On the face database process the method returns here, so that process gets no ads,
		// billing, analytics user id or slideshow setup.
		if (AndroidUtil.isFaceDbProcess(this)) {
			new StringBuilder().append("Skipping rest of application initialization, as we are on faceDb process: ")
					.append(AndroidUtil.getProcessName(this));

			return;
		}

		BannerManager.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

    // Prefix for this app's document file names in the slideshow module.
    Files.setDocumentFilePrefix("sm_doc_");

		NativeAdsIds.setPlacementId(NativeAdsIds.Slot.FB_EXTENSIONS_LIST, "YOUR_FB_EXTENSIONS_LIST_PLACEMENT_ID");
		NativeAdsIds.setPlacementId(NativeAdsIds.Slot.FB_DOC_LIST, "YOUR_FB_DOC_LIST_PLACEMENT_ID");
		NativeAdsIds.setPlacementId(NativeAdsIds.Slot.FB_DOC_LIST_2ND, "YOUR_FB_DOC_LIST_2ND_PLACEMENT_ID");

    // The callable allows the launch interstitial only once the count of user-generated documents
    // reaches the remote-config minimum; with the default of 1, a user with no collages gets false
    // and a user with one gets true.
    InterstitialOnLaunch.initialize(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", 1, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        int minCollagesBeforeInterstitial = RemoteConfigProviderFactory.getProvider().getInt("min_num_collages_for_interstitials");
        int userCollagesCount = com.ixneren.collagemaker.lib.Files.getDocumentCount(Application.this,
                com.ixneren.collagemaker.lib.Files.DocumentType.USER_GENERATED);
        boolean allowed = userCollagesCount >= minCollagesBeforeInterstitial;
        new StringBuilder().append("User has ").append(userCollagesCount).append(" May show interstitials = ").append(allowed);
        return allowed;
      }
    });


    // Registers the remove-ads product id, a key string, the package name and a notice text for
    // billing.
    IapKeysProviderFactory.setProvider(new IapKeysProvider(
            "com.ixneren.collagemaker.remove_ads",
            "E58TSNmJDIiPKdj2RiDlHv23YHRyBFEEszF3W8akj42uorAHh3K5I+iLypCcAWZcyopew6uFxhPFwEK9t8THW3C1lecV3BaMu/W9TZy4BkGoV/oRGK+/FT+0RhogCjl8lOIE1457pEO5pAjyWdqHjyba1xoBMJlj94zipGC4ffgUuOxnvE7hK9NtQUdRPtsQlxgzGVozIVlXERDhPbsynqckOGQNMt6p8YmffN77TtI9PmHRFBGFm3RUuGTegNB4czyXvxwQ1TiMLoLe7LqFlAM8YYy8lpUSc5YZeBIWDeIq49dXitH21jdUyCemovG2tL53MmQOcTl41HINYwZe5MODhuMwaKW8B9BUa7QECk4nilasbq7yoHQxt+42JYURDjGFh5PcnYQ+pz4kNGuGjT2dhjlxY7P51Lyi1S/r1vQgC7b6Xz/wTj/Uw9OCQ+CGJl74wyDya47KG0YDOGr9+Cam4KLlRq8tKDazHyggZznz6KpCJg5c0lXIrm7a6tugfsLJsHE5eHU/z7S8DZ8F1z+ogJjX5W44+BfUfOVTJNHlz5CUWUDFknJgBUxdBCTvT3HePa1sEE+SAML0oJk2wQ==",
            AndroidUtil.getPackageName(this),
            "(C) All rights reserved."));

    // The device id arrives through a callback and then becomes the user id in both Firebase
    // Analytics and the app's own analytics.
    DeviceId.requestDeviceId(this, new Callbacks.Callback<String>() {
      @Override
      public void onResult(String arg) {
        FirebaseAnalytics.getInstance(Application.this).setUserId(arg);
        com.ixneren.common.android.AnalyticsFactory.getInstance().setUserId(arg);
      }
    });

    // The slideshow library is set up only while the feature is enabled; when its paywall is
    // unlocked, the listener marks the app as rated, saves preferences in the background and turns
    // ads off.
    if (isFeatureEnabled()) {

      SlideshowLib.initialize(this, new PayWall.PayWallListener() {

        @Override
        public void onUnlocked() {
          com.ixneren.collagemaker.lib.Prefs prefs = com.ixneren.collagemaker.lib.Prefs.getInstance(Application.this);
          prefs.markHasRatedApp();
          prefs.savePrefsAsync();
          AdsSettings.disableAds();
        }
      });

      // video is not supported
      if (!VideoSupportVerifier.getInstance().isSupported()) {
        // This check runs after SlideshowLib.initialize, so the library is set up even on devices
        // where the feature is then switched off.
        setFeatureEnabled(false);
      }
    }
  }
}
