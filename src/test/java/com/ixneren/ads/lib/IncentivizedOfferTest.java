/*
 * Runs the full-screen ad through every offer it makes. Each show starts
 * IncentivizedDownloadActivity, which the test builds from the started intent, and pressing its
 * download button must open the store and finish the activity. The loop runs until
 * isFullScreenAvailable turns false. The test then requires one click callback per offer, one
 * offer for each IxnerenAppInfo entry except this app, and a refused show afterwards.
 */
package com.ixneren.ads.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import com.ixneren.common.android.IxnerenAppInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The own full-screen ad: an offer of one of the maker's other apps; taking it opens the store
 * with tracking, counts as a click, and the app is not offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class IncentivizedOfferTest {
    @Test
    public void takenOffersOpenTheStoreAndAreNotOfferedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        AdManager.getInstance().init(app);
        final AtomicInteger clicks = new AtomicInteger();
        Runnable onClick = new Runnable() {
            @Override
            public void run() {
                clicks.incrementAndGet();
            }
        };

        Set<String> taken = new HashSet<>();
        while (AdsManager.getInstance().isFullScreenAvailable()) {
            assertTrue(AdsManager.getInstance().showFullScreen(app, onClick));
            Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
            IncentivizedDownloadActivity activity = Robolectric.buildActivity(IncentivizedDownloadActivity.class, intent).setup().get();
            String offerId = activity.offer.getId();
            // add returns false for a repeat, so an offer shown twice fails here.
            assertTrue(taken.add(offerId));

            activity.findViewById(R.id.download).performClick();
            String storeUrl = Shadows.shadowOf(activity).getNextStartedActivity().getDataString();
            // The URL is the assertion message, so a failure shows what was opened. It must name
            // the offered package followed by a referrer parameter.
            assertTrue(storeUrl, storeUrl.startsWith("https://play.google.com/store/apps/details?id=" + offerId + "&referrer="));
            assertTrue(activity.isFinishing());
        }
        assertEquals(taken.size(), clicks.get());
        // One app fewer than IxnerenAppInfo has, because the running app is never offered to
        // itself.
        assertEquals(IxnerenAppInfo.values().length - 1, taken.size());
        assertFalse(taken.contains(app.getPackageName()));
        // With every offer taken, a further show must return false rather than start an activity.
        assertFalse(AdsManager.getInstance().showFullScreen(app));
    }
}
