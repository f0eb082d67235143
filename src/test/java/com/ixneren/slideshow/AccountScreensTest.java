/*
 * Opens the settings screen and follows its account and upgrade rows. openAccount taps the account
 * row, builds the activity that the recorded intent names, and pumps the main looper until the
 * progress view is no longer visible, for at most 200 × 10 ms. With no product in TestStore, the
 * account screen must show the error_loading_plan toast and finish. With a monthly plan for sale,
 * the recover-password tap must show a dialog titled recover_password. The upgrade row only has to
 * start PurchasePlanActivity.
 */
package com.ixneren.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.TestStore;
import com.ixneren.collagemaker.lib.SmIntegratedSettingsActivity;
import com.ixneren.photosuite.Sku;
import com.ixneren.slideshow.lib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen's account and upgrade rows, and the account screen they lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @After
    public void tearDown() {
        // Products sold in one test would otherwise still be for sale in the next, which would
        // turn the no-plans case around.
        TestStore.clear();
    }

    private AccountDetailsActivity openAccount() throws Exception {
        SmIntegratedSettingsActivity settings = Robolectric.buildActivity(SmIntegratedSettingsActivity.class).setup().get();
        settings.findViewById(R.id.account_row).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is built into a real activity by hand.
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        AccountDetailsActivity account = Robolectric.buildActivity(AccountDetailsActivity.class, next).setup().get();
        // The loop ends once loading hides the progress view, or after about 2 s if it never does.
        for (int i = 0; i < 200 && account.findViewById(R.id.progress).getVisibility() == android.view.View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return account;
    }

    @Test
    public void withNoPlansOnSaleTheAccountScreenSaysSoAndCloses() throws Exception {
        AccountDetailsActivity account = openAccount();
        assertEquals(account.getString(R.string.error_loading_plan), ShadowToast.getTextOfLatestToast());
        assertTrue(account.isFinishing());
    }

    @Test
    public void forgotPasswordDialogShowsItsOwnTitle() throws Exception {
        // With a plan on sale the account screen stays open, unlike the no-plans case, so its
        // button can be tapped.
        TestStore.sell(Sku.SUBSCRIPTION_MONTHLY_BILLING.getId(), "Monthly", 2_990_000, "USD");
        AccountDetailsActivity account = openAccount();
        account.findViewById(R.id.recover_password).performClick();
        assertEquals(account.getString(R.string.recover_password),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void upgradeRowOpensThePlans() {
        // Only the intent the row starts is checked; no plans screen is built.
        SmIntegratedSettingsActivity settings = Robolectric.buildActivity(SmIntegratedSettingsActivity.class).setup().get();
        settings.findViewById(R.id.upgrade_row).performClick();
        assertEquals(PurchasePlanActivity.class.getName(),
                Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
