/*
 * Checks that the app name string has the same value whether it is looked up through this
 * package's R class or the slideshow library's R, and that it equals the expected title.
 */
package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void resourcesOfTheOneSetAreSeenFromEveryRPackage() {
        String name = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        assertEquals(name, RuntimeEnvironment.getApplication().getString(com.ixneren.slideshow.lib.R.string.app_name));
        assertEquals("Photo Collage Maker", name);
    }
}
