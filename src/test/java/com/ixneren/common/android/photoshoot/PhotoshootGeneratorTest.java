package com.ixneren.common.android.photoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.ixneren.common.android.notifications.NotificationRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoshootGeneratorTest {
    private static final long newestPhoto = System.currentTimeMillis() - 2 * 3600000L;

    /** The device's photos: five taken a minute apart, the newest two hours ago. */
    public static class Photos extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < 5; i++) {
                long dateTaken = newestPhoto - i * 60000L;
                if (dateTaken > Long.parseLong(args[0]) && dateTaken < Long.parseLong(args[1])) {
                    cursor.addRow(new Object[]{i, "/sdcard/DCIM/Camera/" + i + ".jpg", "Camera", 0, dateTaken, 0.0, 0.0});
                }
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void removeListener() {
        PhotoshootDetectorManager.getInstance().setListener(null);
    }

    @Test
    public void newPhotosBecomeOneNotificationThroughTheListenerOnlyOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // an earlier pass ran a day before the photos
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("photoshoot_lastSeenImageDateTaken", newestPhoto - 86400000L)
                .putLong("photoshoot_lastHistoricDateChecked", newestPhoto - 86400000L).commit();
        PhotoshootGenerator generator = PhotoshootGenerator.getInstance();
        // start-up registered the program's listener: this app takes photoshoots
        assertTrue(generator.isDue());
        PhotoshootDetectorManager.getInstance().setListener(null);
        assertFalse(generator.isDue());

        final List<Photoshoot> found = new ArrayList<>();
        final NotificationRequest request = new NotificationRequest("t", "s", null, null, null);
        PhotoshootDetectorManager.getInstance().setListener(new PhotoshootListener() {
            @Override
            public NotificationRequest onPhotoshootsDetected(List<Photoshoot> photoshoots, boolean basedOnOldMedia, boolean didFindImages) {
                assertFalse(basedOnOldMedia);
                found.addAll(photoshoots);
                return request;
            }
        });
        // without the storage permission nothing is read
        assertNull(generator.generateNew(app, new PhotoshootOptions()));

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertSame(request, generator.generateNew(app, new PhotoshootOptions()));
        assertEquals(1, found.size());
        assertEquals(5, found.get(0).size());
        // the same photos are not new any more
        assertNull(generator.generateNew(app, new PhotoshootOptions()));
        assertEquals(1, found.size());
    }
}
