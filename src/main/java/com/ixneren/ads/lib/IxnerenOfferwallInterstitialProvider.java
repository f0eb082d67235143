/*
 * Exposes the ads library's full-screen ad as a mediation interstitial, like the full-screen
 * provider but reporting a failed load with false. load answers synchronously through the
 * listener, and showInterstitial delegates to AdsManager.
 */
package com.ixneren.ads.lib;

import android.content.Context;

import com.ixneren.ads.mediation.AdListener;
import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.common.android.Proguard.KeepMethods;

public class IxnerenOfferwallInterstitialProvider implements InterstitialProvider,KeepMethods {

  private AdListener listener; 

  public void init(Object... initializationParams) {
  }

  @Override
  public void load(Context context) {
    // Without a listener set, load is a no-op and nothing is reported.
    if (listener != null) {
      if (AdsManager.getInstance().isFullScreenAvailable()) {
        listener.onLoaded("IxnerenOfferwallInterstitialProvider");
      } else {
        listener.onFailedToLoad(false);
      }
    }
  }

  @Override
  public boolean showInterstitial(Context context) {
    return AdsManager.getInstance().showFullScreen(context);
  }

  @Override
  public void setListener(AdListener listener) {
    this.listener = listener;
  }

}
