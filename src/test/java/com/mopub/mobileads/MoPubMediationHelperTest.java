/*
 * Feeds MoPubMediationHelper.notifyLoadResult five sets of server extras and records each listener
 * call in order. A fill rate of "0" gives NO_FILL and "100" a load. "101", the non-number "x" and
 * a missing fill_rate key each give ADAPTER_CONFIGURATION_ERROR.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;

import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The own custom events answer a load by the server's "fill_rate" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubMediationHelperTest {
    @Test
    public void fillRateDecidesTheLoadAndABadOneIsAConfigurationError() {
        final List<String> results = new ArrayList<>();
        CustomEventInterstitialListener listener = new CustomEventInterstitialListener() {
            @Override
            public void onInterstitialLoaded() {
                results.add("loaded");
            }

            @Override
            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                results.add(errorCode.name());
            }

            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialClicked() {
            }
        };
        // Each value gets its own call, so the list holds one entry per call; the values cover
        // both ends of the accepted range, one past the top, and text that is no number.
        for (String fillRate : new String[]{"0", "100", "101", "x"}) {
            MoPubMediationHelper.notifyLoadResult(listener, Collections.singletonMap("fill_rate", fillRate));
        }
        MoPubMediationHelper.notifyLoadResult(listener, Collections.<String, String>emptyMap());
        assertEquals("[NO_FILL, loaded, ADAPTER_CONFIGURATION_ERROR, ADAPTER_CONFIGURATION_ERROR, ADAPTER_CONFIGURATION_ERROR]",
                results.toString());
    }
}
