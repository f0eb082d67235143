/*
 * Checks that buildDatabase starts CreateFaceDbService only once WRITE_EXTERNAL_STORAGE is
 * granted. A first call without the permission must start nothing within 300 ms. After the
 * permission is granted, the second call is polled for up to 50 rounds of 20 ms, about one second,
 * because the start may arrive after the call returns.
 */
package com.ixneren.facedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FaceDatabaseTest {
    @Test
    public void buildSchedulesTheFaceDbJobOnlyWithStoragePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // initFaceExistence has to report true before the database build is tried.
        assertTrue(FaceDatabase.initFaceExistence(app));

        FaceDatabase.buildDatabase(app);
        Thread.sleep(300);
        assertNull(Shadows.shadowOf(app).getNextStartedService());

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FaceDatabase.buildDatabase(app);
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(20);
            started = Shadows.shadowOf(app).getNextStartedService();
        }
        // If nothing was started, started is still null and this throws NullPointerException
        // instead of failing the assert.
        assertEquals(CreateFaceDbService.class.getName(), started.getComponent().getClassName());
    }
}
