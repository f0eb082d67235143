/*
 * Tests photoshoot detection: device photos newer than the last recorded pass are grouped into a
 * photoshoot, reported through the detector manager's listener, and turned into a slideshow and a
 * notification. A fake media provider serves five camera photos and, optionally, a screenshot, and
 * prefs set beforehand place the last pass a day before the photos. Two static flags steer the
 * provider: one makes two simultaneous queries meet on a latch and delays the first, and the other
 * adds the screenshot. The after-test hook clears both flags along with the listener. Detection
 * runs through the generator directly, through the alarm and the detector service, or through both
 * at once.
 */
package com.ixneren.common.android.photoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.ixneren.collagemaker.lib.GalleryActivity;
import com.ixneren.common.android.notifications.NotificationIdType;
import com.ixneren.common.android.notifications.NotificationRequest;
import com.ixneren.slideshow.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoshootGeneratorTest {
    /**
     * Set two hours before the test run, so all five photos lie in the past; row times count back
     * from it one minute at a time.
     */
    private static final long newestPhoto = System.currentTimeMillis() - 2 * 3600000L;
    /** When set, two detections read the photos at the same time and the first one lingers. */
    private static CountDownLatch together;
    /** When set, a screenshot taken ten minutes before the newest photo is on the device too. */
    private static boolean screenshotBefore;

    /** The device's photos: five taken a minute apart, the newest two hours ago. */
    public static class Photos extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Counting down under the class lock lets each caller read how many others have yet to
            // arrive: with a latch of two, the first caller reads 1 and the second reads 0.
            if (together != null) {
                long others;
                synchronized (Photos.class) {
                    together.countDown();
                    others = together.getCount();
                }
                try {
                    // Each caller waits up to two seconds for the other to arrive; then the first
                    // sleeps 200 ms and the second not at all, so the first finishes reading
                    // later.
                    together.await(2, TimeUnit.SECONDS);
                    Thread.sleep(others * 200);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The cursor takes the caller's projection as its columns, and each row below is
            // filled by position.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < 5; i++) {
                long dateTaken = newestPhoto - i * 60000L;
                // The two selection arguments are read as a time window, exclusive at both ends,
                // and only photos inside it are returned; the tests expect all five.
                if (dateTaken > Long.parseLong(args[0]) && dateTaken < Long.parseLong(args[1])) {
                    cursor.addRow(new Object[]{i, "/sdcard/DCIM/Camera/" + i + ".jpg", "Camera", 0, dateTaken, 0.0, 0.0});
                }
            }
            // Ten minutes before the newest photo, which is six minutes before the oldest of the
            // five; only the lower bound is checked for it.
            long screenshotTaken = newestPhoto - 10 * 60000L;
            if (screenshotBefore && screenshotTaken > Long.parseLong(args[0])) {
                cursor.addRow(new Object[]{5, "/sdcard/Pictures/Screenshots/Screenshot_1.png", "Screenshots", 0, screenshotTaken, 0.0, 0.0});
            }
            return cursor;
        }

        /**
         * The rest of the provider does nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void removeListener() {
        // Clears the listener and both provider flags so the next test starts without them.
        PhotoshootDetectorManager.getInstance().setListener(null);
        together = null;
        screenshotBefore = false;
    }

    private static Application photosTakenSinceTheLastPass() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the fake provider under the MediaStore authority so media queries reach it;
        // the prefs below are written with commit, so they are stored before this returns.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // an earlier pass ran a day before the photos
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("photoshoot_lastSeenImageDateTaken", newestPhoto - 86400000L)
                .putLong("photoshoot_lastHistoricDateChecked", newestPhoto - 86400000L).commit();
        return app;
    }

    /** The 3-hour alarm fires; returns the intent of the detector service it starts. */
    private static Intent alarmFires(Application app) {
        // An explicit broadcast to the alarm receiver; idling the looper lets it run and start the
        // detector service, whose intent is then taken from the application's record.
        app.sendBroadcast(new Intent(app, PhotoshootAlarmManager.class));
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(app).getNextStartedService();
    }

    private static int slideshows(Application app) {
        // Counts stored slideshows of the photoshoot type so tests can compare before and after.
        return Files.listSlideshows(app, Files.SlideshowType.PHOTOHOOT).size();
    }

    @Test
    public void newPhotosBecomeOneNotificationThroughTheListenerOnlyOnce() {
        Application app = photosTakenSinceTheLastPass();
        PhotoshootGenerator generator = PhotoshootGenerator.getInstance();
        // start-up registered the program's listener: this app takes photoshoots
        assertTrue(generator.isDue());
        // Removing the listener turns isDue false, so being due rests on a registered listener.
        PhotoshootDetectorManager.getInstance().setListener(null);
        assertFalse(generator.isDue());

        final List<Photoshoot> found = new ArrayList<>();
        // generateNew hands back whatever request the listener returns, which the assertSame below
        // checks.
        final NotificationRequest request = new NotificationRequest("t", "s", null, null, null);
        PhotoshootDetectorManager.getInstance().setListener(new PhotoshootListener() {
            @Override
            public NotificationRequest onPhotoshootsDetected(List<Photoshoot> photoshoots, boolean basedOnOldMedia, boolean didFindImages) {
                // These photos are new since the last pass, so they are not reported as based on
                // old media.
                assertFalse(basedOnOldMedia);
                found.addAll(photoshoots);
                return request;
            }
        });
        // without the storage permission nothing is read
        assertNull(generator.generateNew(app, new PhotoshootOptions()));

        // With read permission granted, the five photos come back as a single photoshoot.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertSame(request, generator.generateNew(app, new PhotoshootOptions()));
        assertEquals(1, found.size());
        assertEquals(5, found.get(0).size());
        // the same photos are not new any more
        assertNull(generator.generateNew(app, new PhotoshootOptions()));
        // The listener was not called again, so the list still holds one photoshoot.
        assertEquals(1, found.size());
    }

    @Test
    public void theGalleryAsksForStorageAndOnceGrantedDetectionNotifiesOfTheNewPhotosSlideshow() {
        Application app = photosTakenSinceTheLastPass();
        // Built directly, with no permissions granted, the gallery asks for both storage
        // permissions.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(gallery).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        Shadows.shadowOf(app).grantPermissions(asked.requestedPermissions);

        int before = slideshows(app);
        Intent detection = alarmFires(app);
        // onHandleIntent runs on the test thread, so detection has finished by the time the count
        // is checked.
        Robolectric.buildIntentService(PhotoshootDetectorService.class, detection).create().get().onHandleIntent(detection);
        assertEquals(before + 1, slideshows(app));
        // The notification is looked up by the photoshoot id type and must have a small icon.
        Notification notification = Shadows.shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationIdType.TYPE_PHOTOSHOOT.getNotificationId());
        assertNotNull(notification.getSmallIcon());
    }

    @Test
    public void twoDetectionsStartedTogetherMakeOneSlideshow() throws Exception {
        final Application app = photosTakenSinceTheLastPass();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        int before = slideshows(app);
        Intent detection = alarmFires(app);
        PhotoshootDetectorService service = Robolectric.buildIntentService(PhotoshootDetectorService.class, detection).create().get();

        // A latch of two makes the job's query and the service's query meet and delays whichever
        // arrived first, so the two passes overlap.
        together = new CountDownLatch(2);
        // the periodic job's pass
        Thread job = new Thread(() -> PhotoshootGenerator.getInstance().generateNew(app, new PhotoshootOptions()));
        job.start();
        service.onHandleIntent(detection);
        // Waits for the job thread before counting; exactly one new slideshow is expected across
        // both passes.
        job.join();
        assertEquals(before + 1, slideshows(app));
    }

    @Test
    public void photosTakenAfterAScreenshotStillMakeASlideshow() {
        Application app = photosTakenSinceTheLastPass();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Adds a screenshot ten minutes before the newest photo, older than all five camera
        // photos.
        screenshotBefore = true;
        int before = slideshows(app);
        // The camera photos taken after the screenshot still yield a notification request and one
        // new slideshow.
        assertNotNull("no photoshoot notification", PhotoshootGenerator.getInstance().generateNew(app, new PhotoshootOptions()));
        assertEquals(before + 1, slideshows(app));
    }
}
