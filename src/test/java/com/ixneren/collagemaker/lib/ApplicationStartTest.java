/*
 * Checks what the Application named in the manifest sets up when Robolectric starts it: the
 * singletons, factories, exporters, listeners, alarm, scheduled job and preferences, and finally
 * that analytics uses the device id written in the background. Before the class runs, the default
 * time zone is replaced with one in which the local hour is 23. It is put back afterwards. The
 * notification test moves the clock to noon to see the notification posted once, then moves it
 * back to 23.
 */
package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.notifications.NotificationCancellerProvider;
import com.ixneren.common.android.photoshoot.PhotoshootDetectorManager;
import com.ixneren.photosuite.jobs.PhotosuiteNotificationManager;
import com.ixneren.slideshow.paywall.PayWall;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's Application, named in the manifest, as it starts. Start-up runs at 23:00 local
 * time, when the slideshow integration notification must wait for the day.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    /**
     * Captured when the class loads, before any test changes it, so that restoreZone can put the
     * JVM back as it was.
     */
    private static final TimeZone defaultZone = TimeZone.getDefault();

    @BeforeClass
    public static void atNight() {
        TimeZone.setDefault(zoneWithLocalHour(23));
    }

    @AfterClass
    public static void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    private static TimeZone zoneWithLocalHour(int hour) {
        // Picks a whole-hour GMT offset in -11..+12 that makes the current UTC hour read as the
        // given local hour. For example, at 14 UTC with hour 23: floorMod(23-14+11, 24) - 11 = 9,
        // giving GMT+9. At 2 UTC: floorMod(32, 24) - 11 = -3, giving GMT-3, and 2 - 3 wraps to 23.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 11, 24) - 11;
        // The %+d format always writes a sign, so the id reads "GMT+9", "GMT-3" or "GMT+0".
        return TimeZone.getTimeZone(String.format("GMT%+d", offset));
    }

    @Test
    public void startUpRegistersWhatTheProgramRunsOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof com.ixneren.collagemaker.photo.Application);
        assertSame(app, Application.getInstance());
        assertTrue(Application.getInstance().isFeatureEnabled());
        assertEquals(1, RemoteConfigProviderFactory.getProvider().getInt("min_num_collages_for_interstitials"));
        assertTrue(CollageExporters.get(0) instanceof PngCollageExporter);
        assertTrue(PhotoshootDetectorManager.getInstance().getListener() instanceof CollageMakerPhotoshootListener);
        assertNotNull(Shadows.shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertSame(PhotosuiteNotificationManager.getInstance(), NotificationCancellerProvider.getCanceller());
        assertNotNull(PayWall.getPayWallListener());
        // Start-up is expected to leave exactly one pending job.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        assertEquals("sm_doc_", com.ixneren.slideshow.Files.getDocumentFilePrefix());
        com.ixneren.slideshow.Prefs.getInstance(app).save();
        // Saving the slideshow preferences is expected to write the key "ins" into the "pcm_sm"
        // file.
        assertTrue(app.getSharedPreferences("pcm_sm", Context.MODE_PRIVATE).contains("ins"));

        String deviceId = null;
        // The device id is stored in the background. The loop polls up to 100 times, sleeping 10
        // ms and draining the looper on each pass, which gives about one second in all.
        for (int i = 0; i < 100 && deviceId == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            deviceId = app.getSharedPreferences("device_id", Context.MODE_PRIVATE).getString("id", null);
        }
        // One more drain lets any work posted after the id was stored reach analytics before the
        // comparison.
        ShadowLooper.idleMainLooper();
        assertEquals(deviceId, AnalyticsFactory.getInstance().getUserId());
    }

    @Test
    public void integrationNotificationWaitsForDaytimeAndShowsOnce() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // At 23:00 local time, start-up must not have posted notification 35778.
        assertNull(Shadows.shadowOf(manager).getNotification(35778));

        TimeZone.setDefault(zoneWithLocalHour(12));
        SlideshowMakerIntegrationNotification.showNotification(Application.getInstance());
        assertNotNull(Shadows.shadowOf(manager).getNotification(35778));

        manager.cancelAll();
        // After cancelAll clears the first notification, a second call at noon must post nothing,
        // so the notification is shown once only.
        SlideshowMakerIntegrationNotification.showNotification(Application.getInstance());
        assertNull(Shadows.shadowOf(manager).getNotification(35778));
        // Puts the night-time zone back for the other test, because the class-level restore only
        // runs after all tests.
        TimeZone.setDefault(zoneWithLocalHour(23));
    }
}
