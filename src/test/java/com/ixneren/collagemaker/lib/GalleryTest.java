/*
 * Runs the collage gallery end to end under Robolectric: the program starts at its launcher
 * splash, which hands over to the gallery, and collages are faked as folders that hold a def file
 * and a PNG thumbnail. The tests cover listing with a thumbnail, the empty state, deleting through
 * the action mode, making a new collage from picked photos, sharing, and the help screen. The
 * static startProgram and saveCollage helpers are shared with the ads tests. Every test first
 * deletes all saved documents, and asynchronous steps are polled with short sleeps and the main
 * looper idled each round.
 */
package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.view.ActionMode;

import com.ixneren.common.android.collagemaker.model.Collage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

  @Before
  public void removeCollagesOfEarlierTests() {
    // Lists the stored documents, passing null as the second argument, and deletes each one so
    // that grid counts in a test are exact.
    for (String id : Files.listDocuments(RuntimeEnvironment.getApplication(), null)) {
      Files.deleteDocument(RuntimeEnvironment.getApplication(), id);
    }
  }

  /** Starts the launcher activity named in the manifest and returns the gallery it opens. */
  static GalleryActivity startProgram() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // A user who has granted storage: the gallery asks for nothing.
    Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Takes the launcher intent from the package manager, so the test follows whatever activity
    // the manifest marks as launcher; if that activity is not a SplashActivity subclass,
    // asSubclass throws.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    SplashActivity splash = (SplashActivity) Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(SplashActivity.class), launch).setup().get();
    // Up to 100 rounds of 20 ms, about two seconds, for the splash to start its next activity; the
    // first intent it starts is built as the gallery.
    for (int i = 0; i < 100; i++) {
      ShadowLooper.idleMainLooper();
      Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
      if (next != null) {
        // The splash must be finishing as it hands over.
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(GalleryActivity.class, next).setup().get();
      }
      Thread.sleep(20);
    }
    throw new AssertionError("the splash opened nothing");
  }

  static File saveCollage(String id) throws Exception {
    // Places the folder where Files keeps the document of this id; mkdirs creates any missing
    // parents.
    File dir = new File(Files.getDocumentDir(RuntimeEnvironment.getApplication(), id));
    dir.mkdirs();
    // A def file holding an empty JSON object and an 8 by 8 PNG thumbnail are enough for the
    // gallery to list the collage, as the first test shows.
    try (FileWriter def = new FileWriter(new File(dir, "def"))) {
      def.write("{}");
    }
    try (FileOutputStream thumb = new FileOutputStream(new File(dir, "thumb.png"))) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, thumb);
    }
    return dir;
  }

  @Test
  public void programStartsOnTheGalleryListingASavedCollageWithItsThumbnail() throws Exception {
    saveCollage("abc123");
    GalleryActivity gallery = startProgram();
    GridView grid = gallery.findViewById(R.id.gallery_view);
    assertEquals(1, grid.getAdapter().getCount());
    // The adapter's items are the collage ids.
    assertEquals("abc123", grid.getAdapter().getItem(0));
    ImageView thumbnail = (ImageView) grid.getAdapter().getView(0, null, grid);
    // The thumbnail arrives later, so this polls for up to about two seconds until the image view
    // has a drawable.
    for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertNotNull(thumbnail.getDrawable());
    assertEquals(View.GONE, gallery.findViewById(R.id.empty_view).getVisibility());
  }

  @Test
  public void emptyGalleryShowsItsEmptyState() throws Exception {
    GalleryActivity gallery = startProgram();
    assertEquals(View.VISIBLE, gallery.findViewById(R.id.empty_view).getVisibility());
    assertEquals(View.GONE, gallery.findViewById(R.id.gallery_view).getVisibility());
  }

  @Test
  public void deletingACollageAfterConfirmingRemovesItFromTheListAndTheFolder() throws Exception {
    File dir = saveCollage("abc123");
    GalleryActivity gallery = startProgram();
    GridView grid = gallery.findViewById(R.id.gallery_view);
    // A long click on position 0 selects the collage and starts the action mode whose callback
    // then receives the delete item.
    grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
    clickActionItem(gallery, R.id.menu_delete);
    // Delete asks for confirmation; pressing the positive button carries it out, and idling lets
    // the list update.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(0, grid.getAdapter().getCount());
    // Both the grid entry and the folder on disk are gone.
    assertFalse(dir.exists());
    assertEquals(View.VISIBLE, gallery.findViewById(R.id.empty_view).getVisibility());
  }
  @Test
  public void aNewCollageIsMadeFromThePickedPhotosAndOpensInTheEditor() throws Exception {
    GalleryActivity gallery = startProgram();
    gallery.findViewById(R.id.new_document).performClick();
    // The new-collage button opens a picker for a result, and that result is faked with an images
    // list extra.
    Intent picker = Shadows.shadowOf(gallery).getNextStartedActivityForResult().intent;
    // A saved thumbnail file serves as an existing photo on disk.
    File photo = new File(saveCollage("photos"), "thumb.png");
    Intent picked = new Intent().putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(photo.getPath())));
    Shadows.shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, picked);
    Intent editor = null;
    // Each getNextStartedActivity call consumes one intent, so this keeps reading until it gets
    // one with a did extra, which is the editor start carrying the new collage id.
    for (int i = 0; i < 100 && (editor == null || !editor.hasExtra("did")); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
      editor = Shadows.shadowOf(gallery).getNextStartedActivity();
    }
    assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
    // Loads the stored text for that id and deserializes it to check that the picked photo fills
    // the first hole.
    Collage collage = CollageSerializer.deserialize(Files.loadDocumentText(gallery, editor.getStringExtra("did")));
    assertEquals(photo.getPath(), collage.getImagesInHoles().get(0).getPath());
    // the editor opens it
    assertFalse(Robolectric.buildActivity(EditorActivity.class, editor).setup().get().isFinishing());
  }

  @Test
  public void sharingASelectedCollageOpensItInTheEditorToShare() throws Exception {
    saveCollage("abc123");
    GalleryActivity gallery = startProgram();
    GridView grid = gallery.findViewById(R.id.gallery_view);
    grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
    clickActionItem(gallery, R.id.menu_share);
    Intent editor = Shadows.shadowOf(gallery).getNextStartedActivity();
    assertEquals("abc123", editor.getStringExtra("did"));
    // Sharing hands the id to the editor with the ssi flag set to true.
    assertTrue(editor.getBooleanExtra("ssi", false));
  }

  @Test
  public void theEmptyGalleryOpensHelpWhoseCardsTakeTurns() throws Exception {
    GalleryActivity gallery = startProgram();
    gallery.findViewById(R.id.empty_view).performClick();
    Intent help = Shadows.shadowOf(gallery).getNextStartedActivity();
    assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
    HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
    // Help starts on the D0 card, and after ten seconds of looper time it gives way to z0.
    assertEquals(View.VISIBLE, helpActivity.findViewById(R.id.D0).getVisibility());
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    assertEquals(View.GONE, helpActivity.findViewById(R.id.D0).getVisibility());
    assertEquals(View.VISIBLE, helpActivity.findViewById(R.id.z0).getVisibility());
  }

  private static void clickActionItem(GalleryActivity gallery, int id) throws Exception {
    // The callback field is private, so it is read by reflection and called with the gallery's
    // current action mode and a menu item of the given id.
    java.lang.reflect.Field callback = GalleryActivity.class.getDeclaredField("actionModeCallback");
    callback.setAccessible(true);
    ((ActionMode.Callback) callback.get(gallery)).onActionItemClicked(gallery.actionMode, new RoboMenuItem(id));
  }
}
