/*
 * MoPub interstitial for the offerwall. It loads through the base class's fill_rate draw without
 * checking AdsManager availability, and shows AdsManager's full-screen ad with a click callback
 * that reports clicks to MoPub.
 */
package com.mopub.mobileads;

import com.ixneren.ads.lib.AdsManager;
import com.ixneren.common.android.Proguard.KeepMethods;
import com.ixneren.common.android.AppLog;

public class IxnerenOfferWallInterstitial extends IxnerenAbstractInterstitial implements KeepMethods {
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
  protected void showInterstitial() {
    AppLog.assertUiThread();
    if(AdsManager.getInstance().showFullScreen(context, clickCallback)) {
      if (listener!=null) {
        listener.onInterstitialShown();
      }
    }
  }

}
