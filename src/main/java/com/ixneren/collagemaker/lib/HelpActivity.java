/*
 * Help screen that lays out promo cards and a banner and returns on the Up button. The cards run
 * only between onResume and onPause, and the banner follows the same pause, resume and destroy
 * calls.
 */
package com.ixneren.collagemaker.lib;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.android.AnalyticsFactory;

public class HelpActivity extends AppCompatActivity {

  PromoCardsHelper tipHelper;
  Handler handler = new Handler();
  private BannerManager bannerManager;
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Shows the Up arrow, which onOptionsItemSelected handles as finish.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setContentView(R.layout.activity_help);
    
    // Unlike the gallery, nothing opens on a tap here: the gallery's empty view opens this screen.
    tipHelper = new PromoCardsHelper(this, handler);
    tipHelper.layoutCards();
    
    bannerManager = BannerManager.create(this);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  protected void onDestroy() {
    // The banner is released before the activity goes away.
    bannerManager.destroy();
    super.onDestroy();
  }
  
  @Override
  protected void onStop() {
    // Analytics is notified before the superclass in both onStart and onStop.
    AnalyticsFactory.getInstance().onActivityStop(this);
    super.onStop();
  }
  
  @Override
  protected void onStart() {
    AnalyticsFactory.getInstance().onActivityStart(this);
    super.onStart();
  }
  
  @Override
  public void onPause() {
    bannerManager.pause();
    // The cards turn only while Help is in front, as on the gallery.
    tipHelper.stop();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    bannerManager.resume();
    tipHelper.start();
  }
  
}
