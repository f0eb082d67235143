package com.ixneren.ads.mediation;

/**
 * Hears how a provider's load ended.
 */
public interface AdListener {
  /**
   * @param detailText the provider that filled, e.g. "MoPubBannerProvider"
   */
  void onLoaded(String detailText);

  /**
   * @param notTryingAgain true for a final answer (no fill, skipped), false for a passing error
   */
  void onFailedToLoad(boolean notTryingAgain);
}
