/*
 * Remotely configured interstitial: load starts the shared background load, and showInterstitial
 * forwards to the delegate interstitial.
 */
package com.ixneren.ads.mediation;

import android.content.Context;

import com.ixneren.common.android.Proguard.KeepMethods;
import com.ixneren.common.android.AppLog;

public class IxnerenRemotelyConfiguredInterstitialProvider extends IxnerenRemotelyConfiguredAbstractProvider implements
    InterstitialProvider, KeepMethods {
  private static final String tag = IxnerenRemotelyConfiguredInterstitialProvider.class.getSimpleName();
  
  public IxnerenRemotelyConfiguredInterstitialProvider(Context context, String placementId) {
    super(context, placementId);
  }

  public void init(Object... initializationParams) {

  }

  @Override
  public void load(Context context) {
    loadInBackground(context);
  }

  @Override
  public boolean showInterstitial(Context context) {
    AppLog.assertNotNull(placementId); 
    InterstitialProvider ad = (InterstitialProvider) delegate;

    // Returns false without showing while a load is still running or before any delegate exists,
    // so a delegate is not shown while a load is in progress.
    return !loading.get() && ad!=null ? ad.showInterstitial(context) : false;
  }

}
