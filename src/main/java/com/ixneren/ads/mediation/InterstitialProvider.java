package com.ixneren.ads.mediation;

import android.content.Context;

public interface InterstitialProvider extends AdProvider {
  /**
   * @return whether an ad was shown
   */
  boolean showInterstitial(Context context);
}
