/*
 * Holds the state shared by the remotely configured banner and interstitial providers: the
 * placement, its ProviderConfig, the listener and the delegate ad provider that subclasses forward
 * to. loadInBackground starts at most one LoadTask at a time, guarded by the loading flag.
 * Subclasses read delegate and loading to serve or show the ad. A static map keeps one
 * RequestLimiter per placement id across all provider instances.
 */
package com.ixneren.ads.mediation;

import android.content.Context;

import com.ixneren.ads.mediation.logic.MediationLogic;
import com.ixneren.common.RequestLimiter;
import com.ixneren.common.android.Proguard.KeepMethods;
import com.ixneren.common.android.AppLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IxnerenRemotelyConfiguredAbstractProvider implements KeepMethods {
  static final String tag = IxnerenRemotelyConfiguredAbstractProvider.class.getSimpleName();
  
  /**
   * Keyed by placement id; entries are added but never removed here, so every provider for the
   * same placement shares one limiter.
   */
  static Map<String, RequestLimiter> instances = new HashMap<String, RequestLimiter>(); 

  Context context;
  AdListener listener;
  String placementId;
  ProviderConfig config;
  
  MediationLogic logic;
  AtomicBoolean loading = new AtomicBoolean();
  protected int refreshSeconds;
  
  AdProvider delegate;

  public IxnerenRemotelyConfiguredAbstractProvider(Context context, String placementId) {
    this.context = context;
    this.placementId = placementId;
    config = new ProviderConfig(context, placementId);
    
    // Only the first provider built for a placement creates its limiter; later ones reuse it.
    if (instances.get(placementId) == null) {
      instances.put(placementId, new RequestLimiter(5));
    }
  }
  
  public void setMediationInstructionsForTesting(Context context, String mediationJson) throws IOException {
    // Writes through a fresh ProviderConfig for this placement rather than through the config
    // field.
    ProviderConfig providerConfig = new ProviderConfig(context, placementId);
    providerConfig.saveMediationInstructions(mediationJson);
  }


  void loadInBackground(Context context) {
    AppLog.assertNotNull(placementId);
    // Replaces the stored context so later work uses the caller's latest context, even when the
    // call is then ignored.
    this.context = context;
    
    // only one load per provider may run at a time
    if (loading.getAndSet(true)) {
      AppLog.warning(tag, "called but already loading, ignoring. placementId: " + placementId);
      return;
    }
    
    new LoadTask(this).execute();
  }

  public void setListener(AdListener listener) {
    AppLog.assertNotNull(placementId);
    this.listener = listener;
  }
}
