/*
 * Shows subscription plans from the pay wall and starts a Play Billing purchase, a trial or a
 * sign-in, then finishes with RESULT_OK or RESULT_CANCELED so the caller learns whether a plan was
 * obtained. When the launching intent carries an "epp" SKU, onCreate skips the plan screen setup
 * and buys that SKU at once, and a failed purchase then ends the activity. Otherwise click
 * handlers route to startPurchase or confirmStartTrial, and each onResume reloads plans on a
 * background task before showPlanPrices fills the text views. Sign-in is started with request
 * codes 1007 and 1010, and onActivityResult either completes that flow or hands off to
 * handleSignInResult.
 */
package com.ixneren.slideshow;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.firebase.ui.auth.IdpResponse;
import com.ixneren.common.android.AnalyticsBase;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.KpiAnalyticsFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.TextHelper;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.android.billing.gplaylib.BillingException;
import com.ixneren.photosuite.Sku;
import com.ixneren.slideshow.lib.R;
import com.ixneren.slideshow.paywall.PayWall;
import com.ixneren.slideshow.paywall.Plan;
import com.ixneren.slideshow.paywall.TrialPeriodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class PurchasePlanActivity extends AppCompatActivity implements View.OnClickListener {
  private static final String TAG = PurchasePlanActivity.class.getSimpleName();
  
  /**
   * Both bounds are parsed as yyyy-MM-dd by isSalePeriod on every call; the fields are public and
   * mutable, so changing them moves the sale window for all later checks.
   */
  public static String SALE_START_DATE = "2017-11-21";
  public static String SALE_END_DATE = "2018-01-15";

  private ImageView saleImage;
  private ImageView titleImage;
  private View progressView;
  /**
   * True only when the activity was opened with an "epp" SKU; a failed or cancelled purchase then
   * finishes the activity, and the value is logged with each successful purchase.
   */
  private boolean noUiPurchase;
  /**
   * Set once in onCreate on the normal path; onClick and showPlanPrices both test it, so the
   * monthly price shown and the monthly SKU bought are the same plan.
   */
  private boolean saleActive;
  
  /**
   * Activates the trial and closes with RESULT_OK; it is reached only for a signed-in user, either
   * straight from confirmStartTrial or after a successful sign-in under request code 1010.
   */
  private void startTrial() {
    TrialPeriodManager.activateTrial(this);
    showToast(R.string.c1);
    finishWithResult(true);
  }
  
  /**
   * Draws the text onto a red rounded badge bitmap as wide as the R.id.g view and 48 dp tall, then
   * sets it on the given image. It must run after layout, because before that getWidth returns 0
   * and createBitmap rejects a zero width; both callers invoke it from global layout listeners.
   */
  private void setLabelImage(ImageView imageView, String text) {
    int titleWidth = findViewById(R.id.g).getWidth();
    int imageHeight = (int) UnitsHelper.dpToPixels(this, 48);
    int imageWidth = titleWidth;

    Bitmap b = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(b);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(0xFFCA0202);
    paint.setStyle(Paint.Style.FILL);
    // Corner radius is 6% of the height: a 48 dp badge at 3x density is 144 px tall, giving about
    // 8.6 px, and the same value is the white frame's inset and double its stroke width.
    float round = 0.06f * imageHeight;
    canvas.drawRoundRect(new RectF(1, 1, imageWidth - 1, imageHeight - 1), round, round, paint);

    paint.setColor(0xFFFFFFFF);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(0.5f * round);
    float inset = round;
    canvas.drawRect(inset, inset, imageWidth - inset, imageHeight - inset, paint);
    
    String uppercaseText = text.toUpperCase(Locale.getDefault());

    paint.setStyle(Paint.Style.FILL);
    float maxFontSizePx = imageHeight * 0.9f;
    paint.setTextSize(maxFontSizePx);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    paint.setTextScaleX(0.7f);

    float textWidth = TextHelper.getTextWidth(uppercaseText, paint);
    float maxTextWidth = imageWidth * 0.8f;

    // Scales the font down in proportion so the text fits 80% of the width; with a 300 px badge
    // and a measured 400 px text, the limit is 240 px and the size becomes 0.9 of the height times
    // 0.6.
    if (textWidth>maxTextWidth) {
      paint.setTextSize(maxFontSizePx * (maxTextWidth / textWidth));
    }

    float textX = TextHelper.getAlignedX(0, imageWidth, TextHelper.HAlign.CENTER, paint, uppercaseText);
    float textY = TextHelper.getAlignedY(0, imageHeight, TextHelper.VAlign.CENTER, paint);

    canvas.drawText(uppercaseText, textX, textY, paint);

    // The cast requires the image to sit in a FrameLayout; its params width is narrowed to 80% of
    // the bitmap width.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
    params.width = (int) (imageWidth * 0.8f);
    imageView.setImageBitmap(b);
  }
  
  /**
   * Every finish in this class goes through here, so the caller always receives an explicit result
   * code.
   */
  private void finishWithResult(boolean created) {
    if (created) {
      setResult(RESULT_OK);
    } else {
      setResult(RESULT_CANCELED);
    }
    finish();
  }
  
  private void hideProgress() {
    progressView.setVisibility(View.GONE);
  }

  /**
   * Compares the current wall-clock time with both bounds inclusively; because the end date parses
   * to its midnight, the end day itself counts only at that first instant. A parse failure is
   * logged and yields false.
   */
  public static boolean isSalePeriod() {
    boolean result = false;

    // Locale.ENGLISH keeps parsing independent of the device language, while the time zone stays
    // the device default, so the window bounds are local midnights.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    try {
      Date fromDate = dateFormat.parse(SALE_START_DATE);
      Date toDate = dateFormat.parse(SALE_END_DATE);
      long now = System.currentTimeMillis();

      result = now >= fromDate.getTime() && now <= toDate.getTime();
    } catch (ParseException ex) {
      Log.error(ex.getMessage());
    }

    return result;
  }

  private void showProgress() {
    progressView.setVisibility(View.VISIBLE);
  }
  
  /**
   * Handles a sign-in that did not return RESULT_OK. A null response finishes with its own toast;
   * otherwise the error code picks the toast, and codes other than the two checked leave the
   * activity open.
   */
  private void handleSignInResult(Intent data) {
    IdpResponse response = IdpResponse.fromResultIntent(data);
    
    if (response==null) {
      showToast(R.string.s2);
      finishWithResult(false);
      return;
    }
    
    if (response.getError().getErrorCode()==1) {
      showToast(R.string.E1);
      finishWithResult(false);
      return;
    }

    if (response.getError().getErrorCode()==0) {
      showToast(R.string.d3);
      finishWithResult(false);
    }
  }
  
  private void showToast(int resId) {
    Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
  }

  /**
   * Launches the Play Billing flow under request code 1008 and returns; the listener runs later
   * when billing reports back. A BillingException while launching only shows a toast and leaves
   * the activity open, even in no-UI mode.
   */
  private void startPurchase(final String sku) {
    try {
      Log.trace();
      
      PayWall.getInstance().launchPurchaseFlow(this, 1008, sku,
          new PayWall.OnResultListener() {

            @Override
            public void onPurchaseSuccess(Purchase purchase) {
              Log.trace();

              // Only the first product of the purchase is used for the plan lookup and all
              // analytics and KPI reporting.
              String sku = purchase.getProducts().get(0);
              Plan plan = PayWall.getInstance().getPlan(sku);
              PurchasePlanActivity activity = PurchasePlanActivity.this;
              AnalyticsBase analytics = AnalyticsFactory.getInstance();
              analytics.logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "purchaseOfPlan", sku);
              analytics.logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "purchaseNumDaysSinceInstall", String.valueOf(AndroidUtil.getDaysSinceInstall(activity)));
              analytics.logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "purchaseNumDaysSinceUpgrade", String.valueOf(AndroidUtil.getDaysSinceUpgrade(activity)));
              // Read before any preferences change here; the trial-age event below is sent only
              // when this is true.
              boolean wasTrial = TrialPeriodManager.isInTrialPeriod(PurchasePlanActivity.this);
              analytics.logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "purchaseWasInTrialPeriod", String.valueOf(wasTrial));

              analytics.logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "purchaseNumDocs", String.valueOf(Files.countSlideshows(activity, Files.SlideshowType.USER_GENERATED)));

              if (wasTrial) {
                analytics.logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "purchaseNumDaysSinceTrialActivation", String.valueOf(TrialPeriodManager.getDaysSinceTrialActivation(PurchasePlanActivity.this)));
              }
              analytics.logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "purchaseWithNoUI", String.valueOf(noUiPurchase));

              KpiAnalyticsFactory.getInstance().reportPurchase(activity, sku, plan.getType().getName(), plan.getPrice(), plan.getCurrencyCode());

              // Saves that an upgrade happened and clears the pending request before any dialog or
              // finish, so the outcome is stored whichever button the user picks.
              Prefs p = Prefs.getInstance(activity);
              p.setPlanUpgrade(true);
              p.setUpgradeRequested(false);
              p.save();

              // The dialog cannot be cancelled, so an unsigned user must choose: accepting starts
              // sign-in with request code 1007 and the activity waits for onActivityResult, while
              // declining finishes with RESULT_OK because the purchase already succeeded.
              if (!Authentication.isSignedIn()) {
                new AlertDialog.Builder(activity)
                  .setMessage(R.string.t2)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                      analytics.logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "startedPostPurchaseSignInFlow");
                      Authentication.startSignIn(activity, 1007);
                    }
                  }).setNegativeButton(R.string.m, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                      analytics.logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "declinedPostSignInRequest");
                      finishWithResult(true);
                    }
                  })
                  .setCancelable(false)
                  .show();
              } else {
                finishWithResult(true);
              }
            }

            @Override
            public void onPurchaseFailure(BillingResult result) {
              Log.trace();
              // 1: the user cancelled the purchase
              if (result.getResponseCode()!= 1) {
                AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "purchaseFailed", result.getDebugMessage());
                PayWall.showPurchaseError(PurchasePlanActivity.this, result, null);
              } else {
                AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "purchaseCancelled", result.getDebugMessage());
              }
              // On the normal plan screen the plan views stay usable for another try, so only the
              // no-UI mode ends the activity here.
              if (noUiPurchase) {
                finishWithResult(false);
              }
            }
          });
    } catch(BillingException e) {
      Toast.makeText(this, R.string.L1, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Runs only after loadPlans returned true in onResume. The map must hold the annual, the chosen
   * monthly and the 30-day SKUs, or the plan getters below fail on null.
   */
  private void showPlanPrices() {
    Map<Sku, Plan> plans = PayWall.getInstance().getPlans();
    
    Plan annualPlan = plans.get(Sku.SUBSCRIPTION_ANNUAL_BILLING);
    // The annual price is shown per month: a 59.99 USD plan in a US locale renders as "$ 5.00 / "
    // followed by the C1 string, since 59.99 / 12 is 4.999.
    String monthlyAnnualPriceText = String.format(Locale.getDefault(), "%s %.2f / %s",
        Currency.getInstance(annualPlan.getCurrencyCode()).getSymbol(),
        annualPlan.getPrice()/12.0,
        getString(R.string.C1));
    ((TextView) findViewById(R.id.j)).setText(annualPlan.getTitle());
    ((TextView) findViewById(R.id.h)).setText(annualPlan.getDescription());
    ((TextView) findViewById(R.id.i)).setText(monthlyAnnualPriceText);
    
    // Must match the SKU onClick buys for the monthly view, hence the same saleActive test.
    Plan monthlyPlan;
    
    if (saleActive) {
      monthlyPlan = plans.get(Sku.SUBSCRIPTION_MONTHLY_BILLING_SALE_END_2017);
    } else {
      monthlyPlan = plans.get(Sku.SUBSCRIPTION_MONTHLY_BILLING);
    }

    String monthlyPriceText = String.format(Locale.getDefault(), "%s %.2f / %s",
        Currency.getInstance(monthlyPlan.getCurrencyCode()).getSymbol(),
        monthlyPlan.getPrice(),
        getString(R.string.C1));
    ((TextView) findViewById(R.id.A0)).setText(monthlyPlan.getTitle());
    ((TextView) findViewById(R.id.y0)).setText(monthlyPlan.getDescription());
    ((TextView) findViewById(R.id.z0)).setText(monthlyPriceText);
    
    
    // The trial plan shows its own preformatted price text rather than a computed per-month
    // figure.
    Plan trialPlan = plans.get(Sku._30_DAYS_PERIOD);
    ((TextView)findViewById(R.id.e2)).setText(trialPlan.getTitle());
    ((TextView)findViewById(R.id.c2)).setText(trialPlan.getDescription());

    
    ((TextView)findViewById(R.id.d2)).setText(trialPlan.getPriceText());

  }

  /**
   * On accept, an unsigned user is sent to sign-in with request code 1010 and the trial starts
   * only if that returns RESULT_OK; a signed-in user starts it at once. The negative button only
   * closes the dialog.
   */
  public void confirmStartTrial() {
    new AlertDialog.Builder(this)
        .setTitle(R.string.b1)
        .setMessage(R.string.d1)
        .setPositiveButton(R.string.c, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (!Authentication.isSignedIn()) {
              Authentication.startSignIn(PurchasePlanActivity.this, 1010);
            } else {
              startTrial();
            }
          } 
         })
        .setNegativeButton(R.string.F1, null)
        .show();
  }


  /**
   * Request code 1007 follows a completed purchase and 1010 precedes trial activation; RESULT_OK
   * completes that flow and any other result goes to handleSignInResult. Other request codes are
   * left to the superclass call above.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.trace();
    if (requestCode == 1007) {
      AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "signedInAfterPurchase", resultCode==RESULT_OK?"success":"failure");
      if (resultCode == RESULT_OK) {
        finishWithResult(true);
      } else {
        handleSignInResult(data);
      }
    } else if (requestCode == 1010) {
      AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "signedInBeforeTrialActivation", resultCode==RESULT_OK?"success":"failure");
      if (resultCode == RESULT_OK) {
        startTrial();
      } else {
        handleSignInResult(data);
      }
    }
  }
  
  @Override
  public void onClick(View v) {
    // Each plan view maps to one SKU and falls through to the shared log-and-purchase path; the
    // trial view opens the confirmation dialog instead, and any other view does nothing.
    String sku = null;
    
    int id = v.getId();
    if (id == R.id.g) {
      sku = Sku.SUBSCRIPTION_ANNUAL_BILLING.getId();
    } else if (id == R.id.x0) {
      if (saleActive) {
        sku = Sku.SUBSCRIPTION_MONTHLY_BILLING_SALE_END_2017.getId();
      } else {
        sku = Sku.SUBSCRIPTION_MONTHLY_BILLING.getId();
      }
    } else if (id == R.id.b2) { 
      sku = Sku._30_DAYS_PERIOD.getId();
    } else if (id == R.id.R) {
      AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "trialClicked");
      confirmStartTrial();
      return;
    } else {
      return;
    }
    
    AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "planClicked", sku);
    startPurchase(sku);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.o);

    // Plans and the purchase flow come from the PayWall singleton, which must already be
    // initialized when this screen opens.
    Log.assertTrue(PayWall.isInitialized());
    
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    setTitle(getString(R.string.h) + " - " + getString(R.string.M2));

    progressView = findViewById(R.id.g1);
    
    // An "epp" extra names a SKU to buy at once; the action bar is hidden and no click, trial or
    // sale setup runs, so saleActive stays false on this path.
    if (getIntent().getStringExtra("epp")!=null) {
      String sku = getIntent().getStringExtra("epp");
      noUiPurchase = true;
      actionBar.hide();
      startPurchase(sku);
      findViewById(R.id.z1).setVisibility(View.GONE);
    } else {	      
      findViewById(R.id.t).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(PurchasePlanActivity.this, PlanComparisonActivity.class));
          AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "planComparisonClicked");
        }
      });
      findViewById(R.id.g).setOnClickListener(this);
      findViewById(R.id.x0).setOnClickListener(this);
      findViewById(R.id.b2).setOnClickListener(this);
      final View trialView = findViewById(R.id.R);
      
      // Trial availability is checked off the main thread; the trial view gets its click listener
      // only when the check returns true and is hidden otherwise, so it cannot be clicked before
      // the result arrives.
      new AsyncTask<Void, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(Void... params) {
          Log.trace();
          return TrialPeriodManager.isTrialAvailable(PurchasePlanActivity.this);
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
          if (result.booleanValue()) {
            trialView.setOnClickListener(PurchasePlanActivity.this);
          } else {
            trialView.setVisibility(View.GONE);
          }
        }
      }.execute();
  
      saleActive = isSalePeriod();

      titleImage = (ImageView) findViewById(R.id.l);
      // The badge needs measured widths, so it is drawn on the first global layout, and the
      // listener removes itself so it runs once.
      titleImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          titleImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          setLabelImage(titleImage, getResources().getString(R.string.j));
        }
      });
      
      if (saleActive) {
        saleImage = (ImageView) findViewById(R.id.v1);

        saleImage.setVisibility(View.VISIBLE);
        
        // This listener is never removed, so on every layout pass it redraws the badge and
        // recenters it over the monthly view: left margin = monthly margin + half its width - half
        // the badge width, e.g. 16 + 200/2 - 160/2 = 36 px.
        saleImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            setLabelImage((ImageView) findViewById(R.id.v1), getResources().getString(R.string.l2));

            View monthlyContainerView = findViewById(R.id.x0);
            LinearLayout.LayoutParams monthlyContainerParams = (LinearLayout.LayoutParams) monthlyContainerView.getLayoutParams();

            FrameLayout.LayoutParams saleImageParams = (FrameLayout.LayoutParams) saleImage.getLayoutParams();
            saleImageParams.leftMargin = monthlyContainerParams.leftMargin + monthlyContainerView.getWidth()/2 - saleImage.getWidth()/2;
          }
        });
      }
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    
    switch (item.getItemId()) {
    // The Up arrow enabled in onCreate counts as cancelling.
    case android.R.id.home:
      finishWithResult(false);
      return true;

    default:
      return super.onOptionsItemSelected(item);
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Plans reload on every resume, including returns from sign-in or the comparison screen; the
   * progress view stays up until loading ends, and a failed load closes the screen with
   * RESULT_CANCELED.
   */
  @Override
  protected void onResume() {
    super.onResume();

    final PayWall payWall = PayWall.getInstance();
    showProgress();
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        return payWall.loadPlans();
      }
      
      @Override
      protected void onPostExecute(Boolean result) {
        hideProgress();
        if (result.booleanValue()) {
          showPlanPrices();
        } else {
          showToast(R.string.H0);            
          setResult(RESULT_CANCELED);
          finishWithResult(false);
        }
      }
    }.execute();
  }
  
  /**
   * Start and stop are forwarded to analytics in pairs that bracket the activity's visible
   * lifetime.
   */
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
