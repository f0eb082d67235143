/*
 * Checks PayWall, its trial and the paid flag in Prefs against TestStore under Robolectric. setUp
 * loads FirebaseRemoteConfig defaults from the key and value pairs that PayWall and
 * PayWallCountryExempt give. It then clears the static instance of PayWall and Prefs by reflection
 * and calls PayWall.initialize, so every test starts from fresh singletons; tearDown empties
 * TestStore. The tests cover a failed purchase flow, a 30-day plan before and after it runs out, a
 * purchase that is no plan, and a trial that starts once and ends after seven days.
 */
package com.ixneren.slideshow.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixneren.photosuite.Sku;
import com.ixneren.slideshow.Prefs;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pay wall keeps the slideshow features locked until a plan, a trial or a promo code unlocks
 * them; the store here sells nothing to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class PayWallTest {
    /**
     * Milliseconds in a day, 86,400,000; the long literal keeps products such as 30 * day =
     * 2,592,000,000 from overflowing int's 2,147,483,647.
     */
    private static final long day = 24 * 3600000L;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Map<String, Object> defaults = new HashMap<>();
        // Each array alternates key and default value, so the inner loop steps by two; an odd
        // length would make pairs[i + 1] throw ArrayIndexOutOfBoundsException.
        String[][] all = {PayWall.getRemoteConfigDefaultValues(), PayWallCountryExempt.getRemoteConfigDefaultValues()};
        for (String[] pairs : all) {
            for (int i = 0; i < pairs.length; i += 2) {
                defaults.put(pairs[i], pairs[i + 1]);
            }
        }
        FirebaseRemoteConfig.getInstance().setDefaults(defaults);
        // Both singletons are cleared before initialize so that no owned item or paid flag from an
        // earlier test carries into this one.
        reset(PayWall.class);
        reset(Prefs.class);
        PayWall.initialize(context);
    }

    @After
    public void tearDown() {
        TestStore.clear();
    }

    /**
     * Writes null into the static field named instance; getDeclaredField throws
     * NoSuchFieldException if the class declares no such field, and setAccessible lets a private
     * one be written.
     */
    private static void reset(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aPurchaseFlowEndsUnpaid() throws Exception {
        TestStore.sell(Sku.SUBSCRIPTION_MONTHLY_BILLING.getId(), "Monthly", 2_990_000, "USD");
        // A one-slot array, because the anonymous listener can capture only effectively final
        // locals but still needs to hand the result back.
        final BillingResult[] failure = new BillingResult[1];
        PayWall.getInstance().launchPurchaseFlow(Robolectric.buildActivity(Activity.class).get(), 1008,
                Sku.SUBSCRIPTION_MONTHLY_BILLING.getId(), new PayWall.OnResultListener() {
                    @Override
                    public void onPurchaseSuccess(Purchase purchase) {
                        throw new AssertionError("no purchase can be made");
                    }

                    @Override
                    public void onPurchaseFailure(BillingResult result) {
                        failure[0] = result;
                    }
                });

        // failure[0] is read right after the call, so the listener must already have run by then;
        // if it has not, this line throws NullPointerException.
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, failure[0].getResponseCode());
        assertTrue(PayWall.getInstance().refresh());
        assertFalse(PayWall.getInstance().hasPurchase());
        assertFalse(PayWall.isSubscribed());
        assertFalse(Prefs.getInstance(context).isPaid());
    }

    @Test
    public void aThirtyDayPlanIsTheCurrentPlanUntilItRunsOut() {
        // With a 30-day period, a purchase made 29 days ago has one day left.
        long boughtAt = System.currentTimeMillis() - 29 * day;
        TestStore.sell(Sku._30_DAYS_PERIOD.getId(), "30 days", 4_990_000, "EUR");
        TestStore.own(Sku._30_DAYS_PERIOD.getId(), boughtAt);
        PayWall payWall = PayWall.getInstance();
        payWall.refresh();
        assertEquals(Sku._30_DAYS_PERIOD, payWall.getCurrentPlan().getType());
        // The store price is given in micros: 4,990,000 / 1,000,000 = 4.99, compared within 1e-9.
        assertEquals(4.99, payWall.getCurrentPlan().getPrice(), 1e-9);
        // Expiry is the purchase time plus the period, here boughtAt + 2,592,000,000 ms.
        assertEquals(boughtAt + 30 * day, payWall.getExpiryTime());

        // Owning the same item from 31 days back puts it past its period: it stops being the
        // current plan but still counts as a purchase.
        TestStore.own(Sku._30_DAYS_PERIOD.getId(), System.currentTimeMillis() - 31 * day);
        payWall.refresh();
        assertNull(payWall.getCurrentPlan());
        assertTrue(payWall.hasPurchase());
    }

    @Test
    public void aRemoveAdsPurchaseIsNoPlan() {
        TestStore.sell(Sku.OLD_REMOVE_ADS.getId(), "Remove ads", 1_990_000, "USD");
        TestStore.own(Sku.OLD_REMOVE_ADS.getId(), System.currentTimeMillis());
        PayWall.getInstance().refresh();
        assertTrue(PayWall.getInstance().hasPurchase());
        assertNull(PayWall.getInstance().getCurrentPlan());
        assertFalse(PayWall.isSubscribed());
    }

    @Test
    public void theTrialUnlocksOnceForSevenDays() {
        // The trial preferences are emptied first so the trial starts out unused.
        context.getSharedPreferences("trial_period", Context.MODE_PRIVATE).edit().clear().commit();
        assertTrue(TrialPeriodManager.isTrialAvailable(context));
        assertFalse(Prefs.getInstance(context).isPaid());

        TrialPeriodManager.activateTrial(context);
        assertTrue(Prefs.getInstance(context).isPaid());
        assertEquals(7, TrialPeriodManager.getRemainingTrialDays(context));
        assertFalse(TrialPeriodManager.isTrialAvailable(context));

        // With kta set 8 days back, a second activateTrial neither restarts nor extends the trial,
        // and the paid flag turns off with 0 days left.
        context.getSharedPreferences("trial_period", Context.MODE_PRIVATE).edit()
                .putLong("kta", System.currentTimeMillis() - 8 * day).commit();
        TrialPeriodManager.activateTrial(context);
        assertFalse(TrialPeriodManager.isInTrialPeriod(context));
        assertFalse(Prefs.getInstance(context).isPaid());
        assertEquals(0, TrialPeriodManager.getRemainingTrialDays(context));
    }
}
