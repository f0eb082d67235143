package com.ixneren.slideshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixneren.common.TipPrefsHelper;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.photoshoot.PhotoshootPrefs;
import com.ixneren.slideshow.paywall.PayWall;
import com.ixneren.slideshow.paywall.TrialPeriodManager;
import com.ixneren.video.rendering.VideoQuality;

/**
 * In-memory copy of app preferences, read once in the constructor. Setters change memory only;
 * values are persisted only by save or saveAsync. The backing file is prefsName when it is set,
 * otherwise the default shared preferences.
 */
public class Prefs {
  private static Prefs instance =null;
  private static String prefsName;
  private static final String whatsNewKey=WhatsNewActivity.SHOWN_PREF_KEY;

  private final Context context;

  private TipPrefsHelper tipPrefs;

  private boolean hasRatedApp;


  private long installTime;

  private boolean mediaCodecDisabled;
  private boolean hwEncoderEnabled;
  private boolean memoryDumpEnabled;

  private boolean showFullscreenUpsell;
  private boolean showGuideUpsell;

  private boolean upgradeRequested;
  private boolean dismissedUpdate;

  private int slideshowCount;
  private boolean showMoviePromo;
  private boolean fullScreenAdsEnabled;
  private boolean exportPromoEnabled;
  private long noAdsUntil;
  private boolean hevcEnabled;
  private VideoQuality videoQuality;

  private boolean videoUpgradeNotifyPending;
  private boolean saleNotificationPending;

  private boolean splashPromoShown;
  private boolean planUpgrade;
  private boolean purchasedCoins;
  private String sku;
  private boolean freeTrialPromoSeen;
  private long purchaseStepTime;
  private boolean paidCreditsEarned;
  private boolean whatsNewShown;

  private boolean saleShown;
  private boolean saleSettingUnset;

  private boolean noAudio;
  private boolean showPricingInfo;
  private boolean facebookWarningEnabled;
  private boolean gmailWarningEnabled;
  private boolean collageMakerPromoEnabled;
  private boolean faceChangerPromoEnabled;
  private boolean faceEditorPromoEnabled;
  private boolean galleryNeedsRefresh;

  /**
   * Must be called before the first getInstance. The constructor reads prefsName once, but save
   * resolves it on every call, so a later change makes save write to a different file than the one
   * loaded.
   */
  public static void setPrefsName(String value) {
    prefsName=value;
  }

  private Prefs(Context context) {
    this.context=context;
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences prefs = prefsName!=null ? context.getSharedPreferences(prefsName, Context.MODE_PRIVATE) : defaultPrefs ;

    tipPrefs        = TipPrefsHelper.parse(prefs.getString("ts", ""));
    tipPrefs.setMaxCount('i', 3);

    hasRatedApp     = prefs.getBoolean("hra", false);

    // With no stored value, the first load uses the current time. The next save persists it, so
    // later loads keep that time.
    installTime     = prefs.getLong("ins", System.currentTimeMillis());
    mediaCodecDisabled = prefs.getBoolean("uhdmr", false);
    if (mediaCodecDisabled) {
      HandledExceptionLoggerFactory.getLogger().logMessage("user had media-codec disabled before upgrade.");
    }
    hwEncoderEnabled = prefs.getBoolean("uhet", true);
    memoryDumpEnabled = prefs.getBoolean("udmp", true);

    showFullscreenUpsell = prefs.getBoolean("sfuw", true);
    showGuideUpsell = prefs.getBoolean("sguw", true);

    upgradeRequested = prefs.getBoolean("upr", false);
    dismissedUpdate = prefs.getBoolean("dud", true);

    slideshowCount = prefs.getInt("npsc", 0);
    showMoviePromo = prefs.getBoolean("smp", true);
    fullScreenAdsEnabled = prefs.getBoolean("fc2p", true);
    exportPromoEnabled = prefs.getBoolean("fep", true);
    noAdsUntil = prefs.getLong("dnsp", 0);
    hevcEnabled = prefs.getBoolean("uhevc", false);
    // A missing value falls back to the code of STANDARD_QUALITY.
    videoQuality = VideoQuality.fromCode(prefs.getString("rvq", VideoQuality.STANDARD_QUALITY.getCode()));

    // Both notification flags default to true, so a fresh install starts with both notifications
    // pending.
    videoUpgradeNotifyPending = prefs.getBoolean("ksnavideo", true);
    saleNotificationPending = prefs.getBoolean("ksna2017sale", true);

    splashPromoShown = prefs.getBoolean("khspp", false);
    planUpgrade = prefs.getBoolean("kipu", false);
    purchasedCoins = prefs.getBoolean("khpc", false);
    sku = prefs.getString("ksku", null);
    freeTrialPromoSeen = prefs.getBoolean("khafitp", false);
    purchaseStepTime = prefs.getLong("kspst", 0);
    paidCreditsEarned = prefs.getBoolean("kiipec", false);
    whatsNewShown = prefs.getBoolean(whatsNewKey, false);
    // Read with contains because getBoolean cannot tell an absent key from false. In memory this
    // stays true until setSaleShown, even after save writes the key.
    saleSettingUnset = !prefs.contains("khss");
    saleShown = prefs.getBoolean("khss", false);

    noAudio = prefs.getBoolean("kna", false);
    showPricingInfo = prefs.getBoolean("kspi", false);
    facebookWarningEnabled = prefs.getBoolean("kfbw", true);
    gmailWarningEnabled = prefs.getBoolean("kgmw", true);
    collageMakerPromoEnabled = prefs.getBoolean("kcmp", true);
    faceChangerPromoEnabled = prefs.getBoolean("kfcp", true);
    faceEditorPromoEnabled = prefs.getBoolean("kfep", true);
    galleryNeedsRefresh = prefs.getBoolean("kgnr", false);
  }

  /**
   * Runs on its own thread and always reads the default preferences, whatever prefsName is. It
   * moves one old boolean into PhotoshootPrefs and then removes it, so a second run finds nothing
   * to move.
   */
  public static void migratePhotoshootPrefs(final Context context) {
    new Thread() {
      public void run() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        final String kpsnot = "spsnot";

        Log.info("Upgrade", "Upgrading from an old version");

        if (!prefs.contains(kpsnot)) {
          Log.info("Upgrade", "No pref for photoshoot notifications, nothing to upgrade.");
          return;
        }

        boolean isNotShowingWarning = prefs.getBoolean(kpsnot, true);
        PhotoshootPrefs photoshootPrefs = PhotoshootPrefs.getInstance(context);
        photoshootPrefs.setNotificationsEnabled(isNotShowingWarning);
        photoshootPrefs.save(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(kpsnot);
        editor.apply();
      }
    }.start();
  }


  public static Prefs getInstance(Context context) {
    if (instance == null) {
      // Holds the application context rather than the one passed in, so the instance does not keep
      // an activity alive.
      instance = new Prefs(context.getApplicationContext());
    }

    return instance;
  }

  public boolean isPaid() {
    // Any one of these makes the user count as paid: an inactive pay wall, a trial, a plan
    // upgrade, earned paid credits or purchased coins.
    return !PayWall.isActive() || TrialPeriodManager.isInTrialPeriod(context) || planUpgrade || paidCreditsEarned || purchasedCoins;
  }

  public synchronized boolean isDismissedUpdate() {
    return dismissedUpdate;
  }

  public boolean isHevcEnabled() {
    return hevcEnabled;
  }

  public boolean isFullScreenAdsEnabled() {
    return fullScreenAdsEnabled && isAdsAllowedNow();
  }

  public boolean isExportPromoEnabled() {
    return exportPromoEnabled && isAdsAllowedNow();
  }

  public boolean isShowMoviePromo() {
    return showMoviePromo && isAdsAllowedNow();
  }

  public boolean isAdsAllowedNow() {
    // Zero means no window has been set. Example: setNoAdsWindow at time t stores t + 43,200,000,
    // and ads are allowed again once the clock reaches that value.
    return noAdsUntil == 0 || System.currentTimeMillis() >= noAdsUntil;
  }

  /**
   * Write prefs. Synchronized.
   */
  public synchronized void save() {
    // Resolves the same file the constructor used, provided prefsName has not changed since.
    final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    final SharedPreferences prefs = prefsName!=null ? context.getSharedPreferences(prefsName, Context.MODE_PRIVATE) : defaultPrefs ;
    SharedPreferences.Editor editor = prefs.edit();

    String tipPrefsString = tipPrefs.serialize();
    editor.putString("ts", tipPrefsString);

    if (hasRatedApp) {
      editor.putBoolean("hra", true);
    }
    editor.putLong("ins", installTime);
    editor.putBoolean("uhdmr", mediaCodecDisabled);
    editor.putBoolean("uhet", hwEncoderEnabled);
    editor.putBoolean("udmp", memoryDumpEnabled);
    editor.putBoolean("sfuw", showFullscreenUpsell);
    editor.putBoolean("sguw", showGuideUpsell);
    editor.putBoolean("upr", upgradeRequested);
    editor.putBoolean("dud", dismissedUpdate);
    editor.putInt("npsc", slideshowCount);
    editor.putBoolean("smp", showMoviePromo);
    editor.putBoolean("fc2p", fullScreenAdsEnabled);
    editor.putBoolean("fep", exportPromoEnabled);
    editor.putLong("dnsp", noAdsUntil);
    editor.putBoolean("uhevc", hevcEnabled);
    editor.putString("rvq", videoQuality.getCode());
    editor.putBoolean("ksnavideo", videoUpgradeNotifyPending);
    editor.putBoolean("ksna2017sale", saleNotificationPending);
    editor.putBoolean("khspp", splashPromoShown);
    editor.putBoolean("kipu", planUpgrade);
    editor.putBoolean("khpc", purchasedCoins);
    editor.putString("ksku", sku);
    editor.putBoolean("khafitp", freeTrialPromoSeen);
    editor.putLong("kspst", purchaseStepTime);
    editor.putBoolean("kiipec", paidCreditsEarned);
    editor.putBoolean(whatsNewKey, whatsNewShown);
    editor.putBoolean("khss", saleShown);
    editor.putBoolean("kna", noAudio);
    editor.putBoolean("kspi", showPricingInfo);
    editor.putBoolean("kfbw", facebookWarningEnabled);
    editor.putBoolean("kgmw", gmailWarningEnabled);
    editor.putBoolean("kcmp", collageMakerPromoEnabled);
    editor.putBoolean("kfcp", faceChangerPromoEnabled);
    editor.putBoolean("kfep", faceEditorPromoEnabled);
    editor.putBoolean("kgnr", galleryNeedsRefresh);
    // commit writes synchronously and blocks the calling thread, which is why saveAsync runs it
    // off the caller's thread.
    editor.commit();
  }

  /*
   * Save in a separated thread.
   */
  public void saveAsync() {
    // Each call starts a new thread. Because save is synchronized, overlapping saves run one at a
    // time, and each writes the whole current state.
    new Thread() {
      public void run() {
        save();
      }
    }.start();
  }

  public  void clearRatedApp() {
    hasRatedApp =false;
  }



  public void markFreeTrialPromoSeen() {
    freeTrialPromoSeen = true;
  }

  public void markPurchasedCoins() {
    purchasedCoins = true;
  }

  public void markSplashPromoShown() {
    splashPromoShown = true;
  }

  void markWhatsNewShown() {
    whatsNewShown = true;
  }

  public synchronized Prefs setUpgradeRequested(boolean upgradeRequested) {
    this.upgradeRequested = upgradeRequested;
    return this;
  }

  public void setPaidCreditsEarned(boolean paidCreditsEarned2) {
    this.paidCreditsEarned = paidCreditsEarned2;
  }

  public void setSlideshowCount(int slideshowCount2) {
    this.slideshowCount = slideshowCount2;
  }

  public void setPlanUpgrade(boolean planUpgrade2) {
    this.planUpgrade = planUpgrade2;
  }

  public void markRatedApp() {
    this.hasRatedApp = true;
  }

  public void setVideoQuality(VideoQuality value) {
    this.videoQuality = value;
  }

  public void clearSaleNotification() {
    this.saleNotificationPending = false;
  }

  public void clearVideoUpgradeNotification() {
    this.videoUpgradeNotifyPending = false;
  }

  void setSaleShown(boolean saleShown) {
    this.saleShown = saleShown;
    saleSettingUnset = false;
  }

  public void setFullScreenAdsEnabled(boolean fullScreenAdsEnabled) {
    this.fullScreenAdsEnabled = fullScreenAdsEnabled;
  }

  public boolean isSaleSettingUnset() {
    return saleSettingUnset;
  }

  public void setExportPromoEnabled(boolean exportPromoEnabled) {
    this.exportPromoEnabled = exportPromoEnabled;
  }

  public void setNoAdsWindow() {
    // 12 * 3,600,000 ms is a 12-hour window.
    this.noAdsUntil = System.currentTimeMillis() + 12 * 3600000L;
  }

  public void setShowFullscreenUpsell(boolean showFullscreenUpsell) {
    this.showFullscreenUpsell = showFullscreenUpsell;
  }

  public void setShowGuideUpsell(boolean showGuideUpsell) {
    this.showGuideUpsell = showGuideUpsell;
  }

  public long getInstallTime() {
    return installTime;
  }

  public void setShowMoviePromo(boolean showMoviePromo) {
    this.showMoviePromo = showMoviePromo;
  }

  public int getSlideshowCount() {
    return slideshowCount;
  }

  public synchronized void setDismissedUpdate(boolean dismissedUpdate) {
    this.dismissedUpdate = dismissedUpdate;
  }

  public int getMinMoviePlaysBetweenAds() {
    // Remote config values are fetched on every call and not cached here.
    return RemoteConfigProviderFactory.getProvider().getInt("min_movie_plays_between_full_screen_ads");
  }

  public void setSku(String sku) {
    this.sku = sku;
  }

  public int getMinSecondsBetweenAds() {
    return RemoteConfigProviderFactory.getProvider().getInt("min_seconds_between_full_screen_ads");
  }

  Prefs setTip(char tip) {
    tipPrefs.addTip(tip);
    return this;
  }

  public int getMinSlideshowsForInterstitials() {
    return RemoteConfigProviderFactory.getProvider().getInt("min_slideshows_for_showing_interstitials");
  }

  /**
   * The sale start time is stored in purchaseStepTime under key "kspst", and getSaleStartTime
   * reads the same field.
   */
  public void setSaleStartTime(long saleStartTime) {
    this.purchaseStepTime = saleStartTime;
  }

  public int getUpSampPcnt() {
    return RemoteConfigProviderFactory.getProvider().getInt("smUpSampPcnt");
  }

  public void setMemoryDumpEnabled(boolean memoryDumpEnabled) {
    this.memoryDumpEnabled = memoryDumpEnabled;
  }

  public String getUpSampPcntBct() {
    return RemoteConfigProviderFactory.getProvider().getString("smUpSampPcntBct");
  }

  public void setHevcEnabledFlag(boolean hevcEnabled) {
    this.hevcEnabled = hevcEnabled;
  }

  public int getUpSampPcntPay() {
    return RemoteConfigProviderFactory.getProvider().getInt("smUpSampPcntPay");
  }

  public void setHwEncoderEnabled(boolean hwEncoderEnabled) {
    this.hwEncoderEnabled = hwEncoderEnabled;
  }

  public String getUpSampPcntPayBct() {
    return RemoteConfigProviderFactory.getProvider().getString("smUpSampPcntPayBct");
  }

  public boolean isSaleNotificationPending() {
    return saleNotificationPending;
  }

  public VideoQuality getVideoQuality() {
    return videoQuality;
  }

  public boolean isVideoUpgradeNotifyPending() {
    return videoUpgradeNotifyPending;
  }

  public boolean isShowFullscreenUpsell() {
    return showFullscreenUpsell;
  }

  /**
   * Whether rendered videos leave out the sound.
   */
  public boolean isNoAudio() {
    return noAudio;
  }

  /**
   * Prices are shown only to users who have not paid.
   */
  public boolean canShowPricingInfo() {
    return !isPaid();
  }

  public boolean isShowPricingInfo() {
    return showPricingInfo;
  }

  public void setShowPricingInfo(boolean showPricingInfo) {
    this.showPricingInfo = showPricingInfo;
  }

  public boolean isFacebookWarningEnabled() {
    return facebookWarningEnabled;
  }

  public void setFacebookWarningEnabled(boolean facebookWarningEnabled) {
    this.facebookWarningEnabled = facebookWarningEnabled;
  }

  public boolean isGmailWarningEnabled() {
    return gmailWarningEnabled;
  }

  public void setGmailWarningEnabled(boolean gmailWarningEnabled) {
    this.gmailWarningEnabled = gmailWarningEnabled;
  }

  public boolean isCollageMakerPromoEnabled() {
    return collageMakerPromoEnabled;
  }

  public boolean isFaceChangerPromoEnabled() {
    return faceChangerPromoEnabled;
  }

  public void setFaceChangerPromoEnabled(boolean faceChangerPromoEnabled) {
    this.faceChangerPromoEnabled = faceChangerPromoEnabled;
  }

  public boolean isFaceEditorPromoEnabled() {
    return faceEditorPromoEnabled;
  }

  public void setFaceEditorPromoEnabled(boolean faceEditorPromoEnabled) {
    this.faceEditorPromoEnabled = faceEditorPromoEnabled;
  }

  /**
   * Set when the slideshows changed while the gallery was not showing.
   */
  public void setGalleryNeedsRefresh(boolean galleryNeedsRefresh) {
    this.galleryNeedsRefresh = galleryNeedsRefresh;
  }

  boolean shouldShowSale() {
    // True only when the sale was marked shown and the user does not count as paid.
    return saleShown && !isPaid();
  }

  public boolean isShowGuideUpsell() {
    return showGuideUpsell;
  }

  boolean hasTip(char tipId) {
    return tipPrefs.hasTip(tipId);
  }

  public String getSku() {
    return sku;
  }

  /**
   * The window opens only on the call that flips the flag. After that, isFullScreenAdsEnabled
   * stays false until setFullScreenAdsEnabled(true), whatever the window says.
   */
  public void disableFullScreenAdsOnce() {
    if (fullScreenAdsEnabled) {
      fullScreenAdsEnabled = false;
      setNoAdsWindow();
    }
  }

  public long getSaleStartTime() {
    return purchaseStepTime;
  }

  /**
   * Same one-time rule as disableFullScreenAdsOnce, for the export promo.
   */
  public void disableExportPromoOnce() {
    if (exportPromoEnabled) {
      exportPromoEnabled = false;
      setNoAdsWindow();
    }
  }

  public boolean isMemoryDumpEnabled() {
    return memoryDumpEnabled;
  }

  /**
   * Same one-time rule as disableFullScreenAdsOnce, for the movie promo.
   */
  public void disableMoviePromoOnce() {
    if (showMoviePromo) {
      showMoviePromo = false;
      setNoAdsWindow();
    }
  }

  public boolean isHwEncoderEnabled() {
    return hwEncoderEnabled;
  }

  public boolean isFreeTrialPromoSeen() {
    return freeTrialPromoSeen;
  }

  public boolean isPurchasedCoins() {
    return purchasedCoins;
  }

  public boolean isRatedApp() {
    return hasRatedApp;
  }

  public boolean isSplashPromoShown() {
    return splashPromoShown;
  }

  boolean isWhatsNewShown() {
    return whatsNewShown;
  }

  public synchronized boolean isUpgradeRequested() {
    return upgradeRequested;
  }

  public boolean isPaidCreditsEarned() {
    return paidCreditsEarned;
  }
}
