package com.ixneren.ads.mediation.logic;

import com.ixneren.ads.mediation.AdListener;
import com.ixneren.common.android.AppLog;

/**
 * Hears one step of a banner waterfall: a fill ends the load, a failure moves on to the next
 * provider, and a failure of the last one ends the load as failed.
 */
class WaterfallStepListener implements AdListener {
  private final BannerWaterfall waterfall;

  WaterfallStepListener(BannerWaterfall waterfall) {
    this.waterfall = waterfall;
  }

  @Override
  public void onLoaded(String detailText) {
    waterfall.loading.set(false);
    if (waterfall.listener != null) {
      waterfall.listener.onLoaded(detailText);
    }
  }

  @Override
  public void onFailedToLoad(boolean notTryingAgain) {
    if (waterfall.currentIndex + 1 < waterfall.providers.size()) {
      waterfall.providers.get(waterfall.currentIndex).setListener(null);
      waterfall.currentIndex++;
      AppLog.log(BannerWaterfall.TAG, "falling over to provider " + waterfall.currentIndex);
      waterfall.loadInternal();
    } else {
      waterfall.loading.set(false);
      if (waterfall.listener != null) {
        waterfall.listener.onFailedToLoad(notTryingAgain);
      }
    }
  }
}
