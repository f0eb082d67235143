/*
 * Exercises the interstitial mediation wrappers (a concurrent waterfall, a fill gate, a country
 * gate and a display rate limiter) that wrap MoPub interstitial providers, under Robolectric. Each
 * provider is given the shared listener, loaded against a set-up activity, and then the main
 * looper is drained so that posted callbacks run. The recorded events are then compared as text.
 * JUnit builds a new instance for each test, so each test starts with an empty events list.
 */
package com.ixneren.ads.mediation.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ixneren.ads.mediation.AdListener;
import com.ixneren.ads.providers.mopub.MoPubInterstitialProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MediationRulesTest {
    /**
     * Holds one string per callback in call order. The assertions compare its toString form, such
     * as "[loaded, failed true]".
     */
    private final List<String> events = new ArrayList<>();
    private final AdListener listener = new AdListener() {
        @Override
        public void onLoaded(String detailText) {
            events.add("loaded");
        }

        @Override
        public void onFailedToLoad(boolean notTryingAgain) {
            // Records the flag with the event, so "failed true" means the provider reported that
            // it will not try again.
            events.add("failed " + notTryingAgain);
        }
    };

    private static MoPubInterstitialProvider interstitial(String adUnitId) throws Exception {
        MoPubInterstitialProvider provider = new MoPubInterstitialProvider();
        provider.init(adUnitId);
        return provider;
    }

    /**
     * The listener is set before load so that no callback is missed. Idling the main looper
     * afterwards runs any callbacks posted there before the caller asserts.
     */
    private void load(com.ixneren.ads.mediation.AdProvider provider, Context context) {
        provider.setListener(listener);
        provider.load(context);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void concurrentWaterfallReportsOnceAndShowsTheFilledOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialConcurrentWaterfall waterfall = new InterstitialConcurrentWaterfall();
        // With ids "" and "unit", the waterfall is expected to report exactly one loaded event,
        // not one per provider, and then to show the provider that filled.
        waterfall.init(interstitial(""), interstitial("unit"));
        load(waterfall, activity);
        assertEquals("[loaded]", events.toString());
        assertTrue(waterfall.showInterstitial(activity));

        events.clear();
        // The same waterfall object is initialised again with two new providers. When neither
        // fills, it is expected to report a single failure with no retry.
        waterfall.init(interstitial(""), interstitial(""));
        load(waterfall, activity);
        assertEquals("[failed true]", events.toString());
    }

    @Test
    public void fillAndCountryGatesSkipTheLoad() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdMaxFill never = new AdMaxFill();
        // A fill value of "0" is expected to skip the load and report "failed true", while "100"
        // lets the wrapped provider load.
        never.init(interstitial("unit"), "0");
        AdMaxFill always = new AdMaxFill();
        always.init(interstitial("unit"), "100");
        AdIncludeCountries elsewhere = new AdIncludeCountries();
        // Neither "ZZ" nor "YY" is expected to match the test environment's country, while the
        // list holding "US" is.
        elsewhere.init(interstitial("unit"), "ZZ", "YY");
        AdIncludeCountries here = new AdIncludeCountries();
        here.init(interstitial("unit"), "ZZ", "US");

        for (com.ixneren.ads.mediation.AdProvider provider : new com.ixneren.ads.mediation.AdProvider[]{never, always, elsewhere, here}) {
            load(provider, activity);
        }
        // The events follow the array order because each load drains the looper before the next
        // load starts.
        assertEquals("[failed true, loaded, failed true, loaded]", events.toString());
    }

    @Test
    public void aRateLimitedShowBeforeAnyLoadShowsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialDisplayRateLimiter limiter = new InterstitialDisplayRateLimiter();
        // A show asked for before any load returns false, even though a rate limit of "60" is set.
        limiter.init(interstitial("unit"), "60", "limits");
        assertFalse(limiter.showInterstitial(activity));
    }
}
