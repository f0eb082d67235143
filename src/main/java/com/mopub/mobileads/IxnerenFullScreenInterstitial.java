/*
 * MoPub interstitial for the ads library's full-screen ad. Load returns no-fill at once when
 * AdsManager has no full-screen ad and otherwise applies the base fill_rate draw. Show passes a
 * click callback that forwards clicks to MoPub.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.ixneren.ads.lib.AdsManager;
import com.ixneren.common.android.Proguard.KeepMethods;
import com.ixneren.common.android.AppLog;

import java.util.Map;

public class IxnerenFullScreenInterstitial extends IxnerenAbstractInterstitial implements KeepMethods {
  private Runnable clickCallback = new Runnable() {
    @Override
    public void run() {
      if (listener != null) {
        AppLog.log(tag, "offerwall clicked");
        listener.onInterstitialClicked();
      }
    }
  };

  @Override
  protected synchronized void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
    if (AdsManager.getInstance().isFullScreenAvailable()) {
      super.loadInterstitial(context, listener, localExtras, serverExtras);
    } else {
      AppLog.log(tag, "No full screen available, returning no-fill");
      // This branch stores neither listener nor context, so a later showInterstitial uses whatever
      // the last successful load left.
      listener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
    }
  }
  
  @Override
  protected void showInterstitial() {
    AppLog.assertUiThread();
    if(AdsManager.getInstance().showFullScreen(context, clickCallback)) {
      // Shown is reported only when AdsManager says it displayed the ad.
      if (listener!=null) {
        listener.onInterstitialShown();
      }
    }
  }

}
