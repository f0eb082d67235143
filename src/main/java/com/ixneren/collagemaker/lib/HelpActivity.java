package com.ixneren.collagemaker;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixneren.ads.lib.AdManager;
import com.ixneren.common.android.AppServices;

/**
 * Plays the help animation and handles analytics and ad lifecycle.
 */
public class HelpActivity extends android.support.v7.a.f {

  HelpAnimation tipHelper;
  Handler handler = new Handler();
  private View adView;
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBarHolder.getInstance().setup();
    setContentView(R.layout.activity_help);
    
    // Passes no action, unlike the gallery, whose helper opens this screen.
    tipHelper = new HelpAnimation(this, handler, null);
    tipHelper.start();
    
    adView = AdManager.createAdView(this);
  }
  
  @Override
  protected void onDestroy() {
    AdManager.destroy(adView);
    super.onDestroy();
  }
  
  @Override
  protected void onStop() {
    // Analytics is stopped before super.onStop and started before super.onStart.
    AppServices.analytics.onActivityStop(this);
    super.onStop();
  }
  
  @Override
  protected void onStart() {
    AppServices.analytics.onActivityStart(this);
    super.onStart();
  }
  
  @Override
  public void onPause() {
    // The ad is paused before super.onPause and resumed after super.onResume, so it stays paused
    // whenever the activity is not resumed.
    AdManager.pause(adView);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    AdManager.resume(adView);
  }
  
}
