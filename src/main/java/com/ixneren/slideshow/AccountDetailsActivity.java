/*
 * Shows the signed-in account and its plan, and offers sign-in or sign-out, password recovery,
 * promo-code redemption, upgrade and subscription management. Each onResume refreshes the pay wall
 * on a background task, then redraws the account row and either renders the plan through
 * showPlanDetails or closes with RESULT_CANCELED when the refresh returns false. Sign-in flows
 * come back through onActivityResult, where the request code decides whether to only redraw the
 * account or also open the promo-code dialog. The progress view is shown at the end of onCreate
 * and hidden when the refresh or an activity result returns.
 */
package com.ixneren.slideshow;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseUser;
import com.ixneren.common.Callbacks;
import com.ixneren.common.TimeUtil;
import com.ixneren.common.android.AnalyticsBase;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.InputDialog;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.IxnerenAppInfo;
import com.ixneren.photosuite.Sku;
import com.ixneren.slideshow.lib.R;
import com.ixneren.slideshow.paywall.PayWall;
import com.ixneren.slideshow.paywall.Plan;
import com.ixneren.slideshow.paywall.PromoCodes;
import com.ixneren.slideshow.paywall.TrialPeriodManager;
import com.ixneren.slideshow.users.UsersDatabase;

import java.text.DateFormat;
import java.util.Locale;

public class AccountDetailsActivity extends AppCompatActivity {
  private TextView planNameView;
  private TextView planDetailsView;
  private TextView expiryLabelView;
  private View progressView;
  private TextView expiryView;
  private TextView cancelView;
  private Button promoCodeButton;
  private Button upgradeButton;
  private Button signInButton;
  private Button recoverPasswordButton;

  /**
   * Chooses one of three layouts. With no plan and no purchase, local prefs pick coins, trial,
   * earned credits or free, in that order. With a purchase but no current plan, a remove-ads plan
   * is looked up for the current app. Otherwise the plan's own type decides whether expiry or
   * cancel is shown. For example, plan=null with planWasPurchased=false while in trial shows the
   * trial title and the remaining days.
   */
  private void showPlanDetails(Plan plan, boolean planWasPurchased) {
    hideProgress();
    if (!planWasPurchased && plan == null) {
      if (Prefs.getInstance(this).isPurchasedCoins()) {
        planNameView.setText(R.string.account_coins_plan_title);
        planDetailsView.setText(R.string.account_coins_plan_details);
        upgradeButton.setVisibility(View.GONE);
        promoCodeButton.setVisibility(View.GONE);
      } else if (TrialPeriodManager.isInTrialPeriod(this)) {
        planNameView.setText(R.string.account_trial_plan_title);
        planDetailsView.setText(
            getString(R.string.account_trial_days_left, TrialPeriodManager.getRemainingTrialDays(this)));
        upgradeButton.setVisibility(View.VISIBLE);
      } else if (Prefs.getInstance(this).isPaidCreditsEarned()) {
        planNameView.setText(R.string.account_trial_plan_title);
        planDetailsView.setText(R.string.account_credits_earned_details);
        upgradeButton.setVisibility(View.GONE);
      } else {
        planNameView.setText(R.string.account_free_plan_title);
        String planDetails = getString(R.string.account_free_plan_details);
        // Appends the trial note after a period and a space, so details text D becomes "D. "
        // followed by the trial string.
        if (TrialPeriodManager.isTrialAvailable(this)) {
          planDetails += ". " + getString(R.string.account_trial_available);
        }
        planDetailsView.setText(planDetails);
        upgradeButton.setVisibility(View.VISIBLE);
      }

      // All four local states share this: no expiry row, no expiry label and no cancel link.
      expiryView.setVisibility(View.GONE);
      expiryLabelView.setVisibility(View.GONE);
      cancelView.setVisibility(View.GONE);
      return;
    }

    if (planWasPurchased && plan == null) {
      IxnerenAppInfo appInfo = IxnerenAppInfo.getCurrentApp(getApplicationContext());
      // Only the slideshow and collage apps map to a plan. Any other app leaves plan null, which
      // leads to the error text below.
      switch (appInfo) {
      case SLIDESHOW_MAKER:
        plan = PayWall.getInstance().getPlan(Sku.OLD_REMOVE_ADS.getId());
        break;
      case COLLAGE_MAKER:
        plan = PayWall.getInstance().getPlan(Sku.PCM_REMOVE_ADS.getId());
        break;
      }

      if (plan != null) {
        planNameView.setText(getString(R.string.your_plan) + ": " + plan.getTitle());
        planDetailsView.setText(plan.getDescription());
      } else {
        planNameView.setText(getString(R.string.your_plan) + ": " + getString(R.string.error_loading_plan));
      }
      expiryView.setVisibility(View.GONE);
      expiryLabelView.setVisibility(View.GONE);
      cancelView.setVisibility(View.GONE);

      upgradeButton.setVisibility(View.VISIBLE);

      return;
    }

    // Reached with a non-null plan, whether or not planWasPurchased is set.
    planNameView.setText(getString(R.string.your_plan) + ": " + plan.getTitle());
    planDetailsView.setText(plan.getDescription() + " " + plan.getPrice());
    switch (plan.getType()) {
    case _30_DAYS_PERIOD:
      DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

      long expiryTime = PayWall.getInstance().getExpiryTime();
      // Milliseconds until expiry. For example, an expiry three days ahead gives about
      // 259,200,000.
      long timeLeft = expiryTime - System.currentTimeMillis();
      // Joins the formatted remaining duration with the expiry instant as a short locale date in
      // parentheses.
      String expiryDateStr = TimeUtil.formatDuration(Locale.getDefault(), timeLeft) + " (" + formatter.format(expiryTime) + ")";

      expiryView.setText(getString(R.string.plan_expires_in) + " " + expiryDateStr);

      expiryView.setVisibility(View.VISIBLE);
      expiryLabelView.setVisibility(View.VISIBLE);
      cancelView.setVisibility(View.GONE);

      upgradeButton.setVisibility(View.GONE);

      break;
    // All four subscription types show the cancel link and hide expiry and upgrade. Plan types not
    // listed in this switch leave those views as they were.
    case SUBSCRIPTION_ANNUAL_BILLING:
    case SUBSCRIPTION_MONTHLY_BILLING:
    case SUBSCRIPTION_MONTHLY_BILLING_SALE_END_2017:
    case SUBSCRIPTION_ANNUAL_BILLING_OLD:
      expiryView.setVisibility(View.GONE);
      expiryLabelView.setVisibility(View.GONE);
      cancelView.setVisibility(View.VISIBLE);
      upgradeButton.setVisibility(View.GONE);
      break;
    }
  }

  private void hideProgress() {
    progressView.setVisibility(View.GONE);
  }

  private void showProgress() {
    progressView.setVisibility(View.VISIBLE);
  }

  /**
   * The typed code is trimmed before validation, so surrounding spaces do not reject an otherwise
   * valid code. On success, the user record is updated, prefs mark coins as bought and the app as
   * rated, the hardware encoder is turned off, and prefs are saved asynchronously. The activity
   * then finishes.
   */
  private void showPromoCodeDialog(final Context context) {
    InputDialog.show(context, getString(R.string.enter_promo_code), new Callbacks.Callback<String>() {
      @Override
      public void onResult(String code) {
        code = code.trim();

        if (PromoCodes.isValid(code)) {
          UsersDatabase.getInstance().onPromoCodeRedeemed();

          Prefs prefs = Prefs.getInstance(context);
          prefs.markPurchasedCoins();
          prefs.markRatedApp();
          prefs.setHwEncoderEnabled(false);
          prefs.saveAsync();

          AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "usedPromoCode");
          Toast.makeText(context, R.string.promo_code_accepted, Toast.LENGTH_LONG).show();
          // Finishing returns to the caller; the plan on this screen is not redrawn first.
          finish();

        } else {
          Toast.makeText(context, R.string.promo_code_invalid, Toast.LENGTH_LONG).show();
          AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "failedPromoCode");
        }
      }

    }, 2);
  }

  /**
   * Rebinds the sign-in button on every call, so its text and listener always match the current
   * user. Signing out calls this method again to flip the button back to sign in.
   */
  private void refreshAccountState() {
    FirebaseUser currentUser = Authentication.getCurrentUser2();
    TextView emailView = (TextView) findViewById(com.ixneren.slideshow.lib.R.id.account_email);
    if (currentUser == null) {
      recoverPasswordButton.setVisibility(View.VISIBLE);
      recoverPasswordButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Authentication.showForgotPasswordDialog(AccountDetailsActivity.this);
          AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "recoverPasswordClicked");
        }
      });
      emailView.setText(R.string.not_signed_in);
      emailView.setEnabled(false);

      signInButton.setText(R.string.sign_in);
      signInButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Authentication.startSignIn(AccountDetailsActivity.this, RC_SIGN_IN_FOR_ACCOUNT);
          AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "accountDetailsSignInClicked");
        }
      });
    } else {
      recoverPasswordButton.setVisibility(View.GONE);
      emailView.setText(getString(R.string.signed_in_as) + ": " + currentUser.getEmail());
      emailView.setEnabled(true);

      signInButton.setText(R.string.sign_out);
      signInButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "accountDetailsSignOutClicked");
          Authentication.signOut(AccountDetailsActivity.this);
          refreshAccountState();
        }
      });
    }
  }

  /**
   * Request codes for startActivityForResult. onActivityResult handles only the account and
   * promo-code codes; a result for RC_SIGN_IN_FOR_PAY only hides the progress view.
   */
  private static final int RC_SIGN_IN_FOR_PAY = 1007;
  private static final int RC_SIGN_IN_FOR_ACCOUNT = 1008;
  private static final int RC_SIGN_IN_FOR_PROMO_CODE = 1009;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == RC_SIGN_IN_FOR_ACCOUNT) {
      Authentication.onSignInResult(this, resultCode, data);
      refreshAccountState();
    } else if (requestCode == RC_SIGN_IN_FOR_PROMO_CODE) {
      Authentication.onSignInResult(this, resultCode, data);
      // The sign-in result is applied before the dialog opens, and the dialog opens whatever
      // resultCode was.
      showPromoCodeDialog(this);
      refreshAccountState();
    }
    // Runs for every request code, including ones not matched above.
    hideProgress();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_details);
    Log.debug(PayWall.getStateDescription());
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    planNameView = (TextView) findViewById(com.ixneren.slideshow.lib.R.id.plan_name);
    planDetailsView = (TextView) findViewById(com.ixneren.slideshow.lib.R.id.plan_details);
    expiryView = (TextView) findViewById(com.ixneren.slideshow.lib.R.id.plan_expiry);
    expiryLabelView = (TextView) findViewById(com.ixneren.slideshow.lib.R.id.plan_expiry_label);
    cancelView = (TextView) findViewById(com.ixneren.slideshow.lib.R.id.cancel_subscription);
    upgradeButton = (Button) findViewById(com.ixneren.slideshow.lib.R.id.upgrade);

    cancelView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        showProgress();
        // The progress view stays visible until the refresh in onResume or an activity result
        // hides it.
        PayWall.getInstance().manageSubscriptions(AccountDetailsActivity.this, 0);

        AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "cancelSubscriptionClicked");
      }
    });

    upgradeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivityForResult(new Intent(AccountDetailsActivity.this, PurchasePlanActivity.class),
            RC_SIGN_IN_FOR_PAY);

        AnalyticsFactory.getInstance().logTypedEvent(AnalyticsBase.EventType.USER_EVENT, "whyUpgradeClicked");
      }
    });

    promoCodeButton = (Button) findViewById(com.ixneren.slideshow.lib.R.id.promo_code);
    promoCodeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Context context = AccountDetailsActivity.this;
        // Redeeming needs a signed-in user. Otherwise sign-in starts with
        // RC_SIGN_IN_FOR_PROMO_CODE, and its result reopens this dialog.
        if (Authentication.isSignedIn()) {
          showPromoCodeDialog(context);
        } else {
          Authentication.startSignIn(AccountDetailsActivity.this, RC_SIGN_IN_FOR_PROMO_CODE);
        }
      }
    });

    signInButton = (Button) findViewById(com.ixneren.slideshow.lib.R.id.sign_in);
    recoverPasswordButton = (Button) findViewById(com.ixneren.slideshow.lib.R.id.recover_password);

    // Uses signInButton and recoverPasswordButton, so it must come after their lookups.
    refreshAccountState();

    // progressView is assigned only here, so showProgress and hideProgress must not run earlier in
    // onCreate.
    progressView = findViewById(com.ixneren.slideshow.lib.R.id.progress);
    showProgress();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home:
      finish();
      return true;
    default:
      break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();

    final PayWall payWall = PayWall.getInstance();

    new AsyncTask<Void, Void, Boolean>() {

      @Override
      protected Boolean doInBackground(Void... voids) {
        // The pay wall is refreshed off the main thread; the returned boolean decides whether the
        // plan can be shown.
        boolean result = payWall.refresh();
        return result;
      }

      @Override
      protected void onPostExecute(Boolean payWallHasSubscriptions) {
        hideProgress();
        refreshAccountState();
        // When refresh returns false, a toast is shown and the screen closes with RESULT_CANCELED
        // instead of showing a plan.
        if (payWallHasSubscriptions) {
          Plan plan = payWall.getCurrentPlan();
          boolean planWasPurchased = payWall.hasPurchase();

          showPlanDetails(plan, planWasPurchased);
        } else {
          Toast.makeText(AccountDetailsActivity.this, R.string.error_loading_plan, Toast.LENGTH_LONG).show();

          setResult(RESULT_CANCELED);
          finish();
        }
      }

    }.execute();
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
