package com.ixneren.ads.mediation.logic;

import com.ixneren.ads.mediation.AdListener;

/**
 * Shared by providers that load at the same time: the first fill is reported, and a failure only
 * once all of them have failed (final only if every failure was final).
 */
class ConcurrentAdListener implements AdListener {
  private final int providerCount;
  private int failures;
  private boolean allFinal = true;
  private boolean reported;
  private AdListener listener;

  ConcurrentAdListener(int providerCount) {
    this.providerCount = providerCount;
  }

  void setListener(AdListener listener) {
    this.listener = listener;
  }

  @Override
  public synchronized void onLoaded(String detailText) {
    if (!reported) {
      reported = true;
      if (listener != null) {
        listener.onLoaded(detailText);
      }
    }
  }

  @Override
  public synchronized void onFailedToLoad(boolean notTryingAgain) {
    failures++;
    allFinal &= notTryingAgain;
    if (!reported && failures >= providerCount) {
      reported = true;
      if (listener != null) {
        listener.onFailedToLoad(allFinal);
      }
    }
  }
}
