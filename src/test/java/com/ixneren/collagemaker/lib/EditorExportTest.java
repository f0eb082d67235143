/*
 * Tests the editor's picture exports under Robolectric. openCollage writes a two-photo collage
 * straight into document storage with CollageSerializer and Files and returns an EditorActivity
 * intent with its "did" id. Before each test, free space is registered on external storage and the
 * first media store image Uri is bound to an in-memory stream. The exported PNG is then decoded
 * from those captured bytes, or taken from the WallpaperManager shadow, and checked by pixel
 * colour. awaitShareDialog polls until the latest dialog offers the save action that saveAction
 * finds.
 */
package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.media.model.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The editor's Share photo and Set as wallpaper, and the share that opens the editor from a
 * gallery: each picture made from the saved collage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorExportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The media store's first entry for a picture, and what is written into it. */
    private final Uri stored = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    /**
     * A new stream for each test, because JUnit creates a new instance of the class per test.
     */
    private final ByteArrayOutputStream storedBytes = new ByteArrayOutputStream();

    /** A collage of a red and a blue photo picked from the device, as the gallery saves it. */
    private Intent openCollage(String layoutId, float roundCornerFactor) throws IOException {
        // Each call makes a new document id, so tests do not share saved collages.
        String id = Files.generateDocumentId(app, Files.DocumentType.USER_GENERATED);
        Collage collage = new Collage(layoutId);
        collage.setRoundCornerFactor(roundCornerFactor);
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            // Named by the colour in hex, for example Color.RED (0xFFFF0000) gives "ffff0000.png",
            // so the red and blue photos never overwrite each other.
            File photo = new File(app.getCacheDir(), Integer.toHexString(color) + ".png");
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Centred, unrotated photos. The first fills the left hole and the second the right
            // one, which the pixel checks rely on.
            collage.addImageInHole(new Image(0, photo.getPath(), null, 0.5f, 0.5f, 0, false, 0, 0));
        }
        // The editor loads the collage by the id passed in "did", so the text must be saved before
        // the intent is used.
        Files.saveDocumentText(app, id, CollageSerializer.serialize(collage));
        return new Intent(app, EditorActivity.class).putExtra("did", id);
    }

    private EditorActivity sharePhoto(Intent editorIntent) throws Exception {
        // setup() takes the editor through create, start and resume before the menu item h is
        // clicked.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
        Shadows.shadowOf(editor).clickMenuItem(R.id.h);
        awaitShareDialog();
        return editor;
    }

    @Before
    public void takeTheMediaStoresBytes() {
        // the device has room for the export
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        // From here on, anything the program writes through openOutputStream on stored ends up in
        // storedBytes.
        Shadows.shadowOf(app.getContentResolver()).registerOutputStream(stored, storedBytes);
    }

    private static void awaitShareDialog() throws InterruptedException {
        // Polls up to 500 × 10 ms, idling the main looper each round, then fails if no dialog
        // shows the save action.
        for (int i = 0; i < 500 && saveAction() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the share dialog", saveAction());
    }

    /** The share dialog's save action, or null while none shows. */
    private static View saveAction() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The parent of N0 is returned because that container is the view the tests tap.
        View button = dialog == null ? null : dialog.findViewById(R.id.N0);
        return button == null ? null : (View) button.getParent();
    }

    private Bitmap storedPicture() {
        // Decodes whatever the export wrote. If nothing was written, BitmapFactory returns null.
        return BitmapFactory.decodeByteArray(storedBytes.toByteArray(), 0, storedBytes.size());
    }

    @Test
    public void sharePhotoWritesThePngIntoTheMediaStoreAndOffersIt() throws Exception {
        EditorActivity editor = sharePhoto(openCollage("rect_2_h", 0));
        // the host's media store takes no file path
        ContentValues values = Shadows.shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertFalse(values.containsKey(MediaStore.MediaColumns.DATA));
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        Bitmap png = storedPicture();
        // A quarter and three quarters across, at mid-height, are the middles of rect_2_h's two
        // holes.
        assertEquals(Color.RED, png.getPixel(png.getWidth() / 4, png.getHeight() / 2));
        assertEquals(Color.BLUE, png.getPixel(3 * png.getWidth() / 4, png.getHeight() / 2));

        // the dialog's save action, tapped when saved, opens that entry
        View save = saveAction();
        save.performClick();
        save.performClick();
        // The started activity must carry the same Uri the picture was written to.
        assertEquals(stored, Shadows.shadowOf(editor).getNextStartedActivity().getData());
        // this program exports no video
        assertFalse(Shadows.shadowOf(editor).getOptionsMenu().findItem(R.id.i).isVisible());
        assertFalse(Shadows.shadowOf(editor).getOptionsMenu().findItem(R.id.e).isVisible());
    }

    @Test
    public void backAfterTheShareDialogLeavesTheEditor() throws Exception {
        EditorActivity editor = sharePhoto(openCollage("rect_2_h", 0));
        // the first back press closes the share dialog
        ShadowDialog.getLatestDialog().onBackPressed();
        // The second back press, with the dialog gone, finishes the editor.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void roundCornersShowOnAPolygonLayoutsExport() throws Exception {
        sharePhoto(openCollage("diagonal_2_d2tb1", 1));
        Bitmap png = storedPicture();
        int size = png.getWidth();
        // the left hole's top left corner (about 2 % in from the edges) is rounded off
        assertNotEquals(Color.RED, png.getPixel(3 * size / 100, 4 * size / 100));
        // A tenth in from both edges lies inside the photo, past the rounding, so it stays red.
        assertEquals(Color.RED, png.getPixel(size / 10, size / 10));
    }

    @Test
    public void shareFromTheAutoGeneratedGalleryExportsBeforeTheEditorIsLaidOut() throws Exception {
        // the auto-generated gallery opens its collage with "ssi"
        Robolectric.buildActivity(EditorActivity.class, openCollage("rect_2_h", 0).putExtra("ssi", true)).create();
        // create() alone, with no layout pass, so the export must run without waiting for the
        // editor to be laid out.
        awaitShareDialog();
        Bitmap png = storedPicture();
        assertEquals(Color.RED, png.getPixel(png.getWidth() / 4, png.getHeight() / 2));
    }

    @Test
    public void setAsWallpaperHandsTheWallpaperManagerTheCollagesPicture() throws Exception {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, openCollage("rect_2_h", 0)).setup().get();
        // After the menu item f, the dialog's positive button starts the wallpaper export.
        Shadows.shadowOf(editor).clickMenuItem(R.id.f);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        Bitmap wallpaper = null;
        // Polls up to 500 × 10 ms for the shadow to record a system wallpaper bitmap.
        for (int i = 0; i < 500 && wallpaper == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            wallpaper = Shadows.shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        }
        // The wallpaper shows the same two halves as the exported collage.
        assertEquals(Color.RED, wallpaper.getPixel(wallpaper.getWidth() / 4, wallpaper.getHeight() / 2));
        assertEquals(Color.BLUE, wallpaper.getPixel(3 * wallpaper.getWidth() / 4, wallpaper.getHeight() / 2));
    }
}
