/*
 * Shows the plan-comparison screen and asserts that the paywall is active when it is created. Its
 * purchase button brings up PurchasePlanActivity, logs a user event and finishes this screen, so
 * Back does not return to it. The Up arrow also finishes the screen, and onStart/onStop report the
 * activity's lifetime to analytics.
 */
package com.ixneren.slideshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.common.android.AnalyticsBase;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Log;
import com.ixneren.slideshow.lib.R;
import com.ixneren.slideshow.paywall.PayWall;

public class PlanComparisonActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_plan_comparison);

    Log.assertTrue(PayWall.isActive());
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    findViewById(R.id.purchase_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(PlanComparisonActivity.this, PurchasePlanActivity.class);
        // Brings an existing PurchasePlanActivity in the task to the front instead of stacking a
        // second copy.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "planComparisonPurchaseClicked");
        finish();
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Up is handled by finishing, which returns to whatever screen opened this one rather than
      // to a declared parent.
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    AnalyticsFactory.getInstance().onActivityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AnalyticsFactory.getInstance().onActivityStop(this);
  }
}
