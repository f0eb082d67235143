/*
 * Replaces the media store with a provider that lists three fixed paths in the order c, b, a, then
 * opens the picker with b already selected. Taps on grid positions 2, 1 and 0 pick a, drop b and
 * pick c. A tap on the screen's second child then has to return RESULT_OK with the list under
 * "images". The expected [a, c] means picks are returned in the order they were made, not in grid
 * order, and a tap on a preselected path removes it.
 */
package com.ixneren.photopicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /** The device's photos, newest first, as the media store lists them. */
    public static class Photos extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the file-path column exists in this cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            for (String path : new String[]{"/sdcard/DCIM/c.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/a.jpg"}) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write methods store nothing: inserts give null, and deletes and updates report zero
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picksAreAddedToTheCurrentPhotosAndReturnedInPickingOrder() {
        // Registering under MediaStore.AUTHORITY sends the picker's media-store queries to Photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        Intent intent = new PhotoPickerActivity.IntentBuilder(RuntimeEnvironment.getApplication(), "/docs/1")
                .setSelectedPaths(new ArrayList<>(Arrays.asList("/sdcard/DCIM/b.jpg"))).build();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        // The layout is reached by index: the content root's first child is the screen, whose
        // child 0 is the grid and child 1 is the control tapped below. Reordering that layout
        // breaks these casts.
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) screen.getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());

        // a.jpg picked, b.jpg unpicked, c.jpg picked
        for (int position : new int[]{2, 1, 0}) {
            // performItemClick needs a view, so the adapter builds one for the position, and the
            // position also serves as the item id.
            View cell = grid.getAdapter().getView(position, null, grid);
            grid.performItemClick(cell, position, position);
        }
        // This tap on the screen's second child is what ends picking and sets the result checked
        // below.
        screen.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/c.jpg"),
                Shadows.shadowOf(picker).getResultIntent().getStringArrayListExtra("images"));
    }
}
