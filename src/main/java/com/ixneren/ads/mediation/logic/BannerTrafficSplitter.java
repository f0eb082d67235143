/*
 * Extends the traffic splitter for banners: lifecycle calls go to every configured provider, while
 * the view comes from the one chosen by the latest load.
 */
package com.ixneren.ads.mediation.logic;

import android.view.View;

import com.ixneren.ads.mediation.AdProvider;
import com.ixneren.ads.mediation.BannerProvider;
import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.ExceptionReporter;
import com.ixneren.common.android.Proguard.KeepMethods;

public class BannerTrafficSplitter extends AdTrafficSplitter implements BannerProvider, KeepMethods{

  private static final String TAG = BannerTrafficSplitter.class.getSimpleName();
  
  @Override
  public void pause() {
    // Each provider is cast to BannerProvider, so all must be banners. One try wraps the whole
    // loop, so an exception from one provider skips the rest for this call; it is logged and
    // reported, not rethrown.
    try {
      for (AdProvider p : providers) {
        ((BannerProvider)p).pause();
      }
    } catch (Throwable t) {
      AppLog.logException(TAG, "error: ", t);
      ExceptionReporter.getInstance().report(t);
    }
  }

  @Override
  public void resume() {
    // Same handling as pause().
    try {
      for (AdProvider p : providers) {
        ((BannerProvider)p).resume();
      }
    } catch (Throwable t) {
      AppLog.logException(TAG, "error: ", t);
      ExceptionReporter.getInstance().report(t);
    }
  }

  @Override
  public void destroy() {
    // Same handling as pause().
    try {
      for (AdProvider p : providers) {
        ((BannerProvider)p).destroy();
      }
    } catch (Throwable t) {
      AppLog.logException(TAG, "error: ", t);
      ExceptionReporter.getInstance().report(t);
    }
  }

  @Override
  public View getView() {
    // Null until load() has chosen a provider.
    return selectedProvider == null ? null : ((BannerProvider)selectedProvider).getView();
  }

}
