/*
 * Each test builds a provider for a placement, sets its mediation instructions as JSON, loads it
 * and reads the outcomes through Results. The instructions form a tree in which node writes a
 * provider class and its params, and params may themselves be nested nodes. The tests cover a
 * banner waterfall with refresh, pausing while loading, interstitial rate limiting, and
 * instructions that cannot be built, which must end as a single no-fill failure.
 */
package com.ixneren.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Ads built from a placement's mediation instructions, loaded on the stand-in network (which fills
 * a request naming an ad unit and gives no fill to one naming none).
 */
@RunWith(RobolectricTestRunner.class)
public class RemotelyConfiguredProviderTest {
    /**
     * Prefixed to each node's class name, so the tests name classes relative to the ads package.
     */
    private static final String pkg = "com.ixneren.ads.";

    /**
     * Records each listener call as one string, for example "loaded MoPubBannerProvider" or
     * "failed true".
     */
    private static class Results implements AdListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onLoaded(String detailText) {
            events.add("loaded " + detailText);
        }

        @Override
        public void onFailedToLoad(boolean notTryingAgain) {
            events.add("failed " + notTryingAgain);
        }

        /**
         * Polls for up to 500 rounds of 5 ms, draining the main looper each time, and stops at the
         * first event. It requires exactly one event and removes it, so each await consumes one
         * outcome, and two callbacks in the same drain fail the test.
         */
        String await() throws InterruptedException {
            for (int i = 0; i < 500 && events.isEmpty(); ++i) {
                Thread.sleep(5);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, events.size());
            return events.remove(0);
        }
    }

    /**
     * For example, node("X", "a", "{...}") gives {"class": "com.ixneren.ads.X", "params": ["a",
     * {...}]}. A param starting with a brace is written unquoted as a nested node, and every other
     * param is quoted as a string.
     */
    private static String node(String className, String... params) {
        StringBuilder json = new StringBuilder("{\"class\": \"" + pkg + className + "\", \"params\": [");
        for (int i = 0; i < params.length; ++i) {
            json.append(i > 0 ? ", " : "").append(params[i].startsWith("{") ? params[i] : "\"" + params[i] + "\"");
        }
        return json.append("]}").toString();
    }

    @Test
    public void bannerWaterfallFallsOverToTheNextNetworkAndRefreshes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IxnerenRemotelyConfiguredBannerProvider banner = new IxnerenRemotelyConfiguredBannerProvider(activity, "banner1");
        // The first waterfall entry names no ad unit, so it gets no fill and the load must fall
        // through to the second entry, which fills. refresh_seconds sets the 30 s interval used
        // below.
        banner.setMediationInstructionsForTesting(activity, "{\"refresh_seconds\": 30, \"provider\": "
                + node("mediation.logic.BannerWaterfall",
                        node("providers.mopub.MoPubBannerProvider", "", ""),
                        node("providers.mopub.MoPubBannerProvider", "unit1", "unit1")) + "}");
        Results results = new Results();
        banner.setListener(results);

        banner.load(activity);
        assertEquals("loaded MoPubBannerProvider", results.await());
        MoPubView view = (MoPubView) banner.getView();
        assertEquals(1, view.getChildCount());
        activity.setContentView(view);

        // Advancing the clock by one refresh interval must give one more load, delivered in a new
        // view rather than the old one.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertEquals("loaded MoPubBannerProvider", results.await());
        assertTrue(banner.getView() != view);
    }

    @Test
    public void aPausedBannerLoadsNoAdUntilResumed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final IxnerenRemotelyConfiguredBannerProvider banner = new IxnerenRemotelyConfiguredBannerProvider(activity, "banner2");
        banner.setMediationInstructionsForTesting(activity, "{\"refresh_seconds\": 30, \"provider\": "
                + node("providers.mopub.MoPubBannerProvider", "u", "u") + "}");
        // On each load this listener puts the banner on screen, so later refreshes run against an
        // attached view.
        Results results = new Results() {
            @Override
            public void onLoaded(String detailText) {
                super.onLoaded(detailText);
                activity.setContentView(banner.getView()); // shown, as BannerManager does
            }
        };
        banner.setListener(results);

        banner.load(activity);
        // the screen is left while its first ad loads
        banner.pause();
        assertEquals("loaded MoPubBannerProvider", results.await());
        // 120 s covers four refresh intervals. While paused, no load may start, so the loading
        // flag stays false and no event is recorded.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(120));
        assertFalse("an ad is loading while paused", banner.loading.get());
        assertEquals("no ad loaded while paused", 0, results.events.size());

        // After resume, one interval must give exactly one new load.
        banner.resume();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertEquals("loaded MoPubBannerProvider", results.await());
    }

    @Test
    public void interstitialShowsAreRateLimited() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IxnerenRemotelyConfiguredInterstitialProvider interstitial = new IxnerenRemotelyConfiguredInterstitialProvider(activity, "inter1");
        // The rate limiter wraps the interstitial provider. Its params are passed as the strings
        // "60" and "limit_test".
        interstitial.setMediationInstructionsForTesting(activity, "{\"provider\": "
                + node("mediation.logic.InterstitialDisplayRateLimiter",
                        node("providers.mopub.MoPubInterstitialProvider", "unit2"), "60", "limit_test") + "}");
        Results results = new Results();
        interstitial.setListener(results);

        interstitial.load(activity);
        assertEquals("loaded MoPubInterstitialProvider", results.await());
        assertTrue(interstitial.showInterstitial(activity));

        interstitial.load(activity);
        assertEquals("loaded MoPubInterstitialProvider", results.await());
        // The second load succeeds, but the limiter refuses the show, and the listener then gets
        // one failure with notTryingAgain true.
        assertFalse(interstitial.showInterstitial(activity));
        assertEquals("failed true", results.await());
    }

    @Test
    public void unusableInstructionsEndTheLoadAsNoFill() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Results results = new Results();
        // Three cases: AdMaxFill wrapping a banner with the param "101", a class name that doesn't
        // exist, and an interstitial provider where a banner provider is needed. Each must end as
        // "failed true" instead of throwing.
        String[] instructions = {
                "{\"provider\": " + node("mediation.logic.AdMaxFill", node("providers.mopub.MoPubBannerProvider", "u", "u"), "101") + "}",
                "{\"provider\": " + node("mediation.NoSuchProvider") + "}",
                // an interstitial where a banner must be
                "{\"provider\": " + node("providers.mopub.MoPubInterstitialProvider", "u") + "}",
        };
        for (String json : instructions) {
            IxnerenRemotelyConfiguredBannerProvider banner = new IxnerenRemotelyConfiguredBannerProvider(activity, "bad");
            banner.setMediationInstructionsForTesting(activity, json);
            banner.setListener(results);
            banner.load(activity);
            // The JSON is the assertion message, so a failure names the case that broke.
            assertEquals(json, "failed true", results.await());
            // After the failure the loading flag must exist and read false, so the banner is not
            // left marked as loading.
            assertNotNull(banner.loading);
            assertFalse(banner.loading.get());
        }
    }
}
