/*
 * Checks that BannerManager.create hangs its banner strip directly on the activity's content view.
 * It then checks that a MoPubView holding one ad arrives in the strip and that removeBanner
 * detaches the strip again.
 */
package com.ixneren.ads.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {
    @Test
    public void screenGetsTheAdUnitsBannerUntilItIsRemoved() throws Exception {
        BannerManager.setAdUnitId("banner_unit");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerManager bannerManager = BannerManager.create(activity);
        ViewGroup strip = (ViewGroup) bannerManager.getView();
        assertSame(activity.findViewById(android.R.id.content), strip.getParent());

        // The ad loads asynchronously. The loop sleeps and drains the main looper for up to 500
        // rounds of 5 ms, about 2.5 s, until the strip gets its first child.
        for (int i = 0; i < 500 && strip.getChildCount() == 0; ++i) {
            Thread.sleep(5);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ((MoPubView) strip.getChildAt(0)).getChildCount());

        bannerManager.removeBanner(activity);
        assertNull(strip.getParent());
    }
}
