/*
 * Runs pack installation end to end. A PackServer serves a temporary copy of
 * stubs/packservice/packs, and its URL reaches the program through the ixneren.packsServerUrl
 * system property. The helpers take the packs screen from the intent an activity started, find a
 * pack's card by its description, tap install, and poll until the screen sets RESULT_OK or shows a
 * toast. installFromScreen joins any screen's packs button to that flow and feeds the result back
 * to the screen, and EditorTest reuses it. The tests cover the catalog listing, stickers,
 * textures, frames and templates reaching the editor's panels, and a failed install.
 */
package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ixneren.common.android.HorizontalIconListView;
import com.ixneren.content.catalog.CatalogReader;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.content.packs.ui.DownloadPacksCardsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import packservice.PackServer;

/**
 * The catalog's packs on the packs screen, installed from the pack server stand-in (serving a copy
 * of stubs/packservice/packs) into the editor's panels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentPacksTest {
  /**
   * A static copy shared by all tests in the class. A test may delete from it without touching the
   * stubs folder, but the deletion stays in place for every later test in this class.
   */
  private static Path served;
  private static PackServer server;

  @BeforeClass
  public static void startPackServer() throws Exception {
    served = Files.createTempDirectory("packs");
    // try-with-resources closes the directory stream. The cast to Iterable lets a plain for-each
    // loop throw Files.copy's IOException, which a forEach lambda could not.
    try (Stream<Path> packs = Files.list(Paths.get("stubs/packservice/packs"))) {
      for (Path pack : (Iterable<Path>) packs::iterator) {
        Files.copy(pack, served.resolve(pack.getFileName()));
      }
    }
    // The URL is read back from the server instead of being built here.
    server = new PackServer(served.toFile(), 0);
    // Set before any activity starts, so the program picks up this server's URL.
    System.setProperty("ixneren.packsServerUrl", server.getUrl());
  }

  @AfterClass
  public static void stopPackServer() {
    // Cleared before the server stops, so later test classes do not inherit a URL that no longer
    // answers.
    System.clearProperty("ixneren.packsServerUrl");
    server.stop();
  }

  /**
   * Checks the condition first, then polls at most 200 times with 20 ms sleeps (about 4 s), idling
   * the main looper each round so posted callbacks and results run. The assertion fails the test
   * once i reaches 200.
   */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; !done.getAsBoolean(); i++) {
      assertTrue(i < 200);
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
  }

  private static DownloadPacksCardsActivity openPacksScreen(Activity from) {
    // getNextStartedActivity consumes the intent. setup() then takes the packs screen through
    // create, start and resume.
    Intent packs = Shadows.shadowOf(from).getNextStartedActivity();
    assertEquals(DownloadPacksCardsActivity.class.getName(), packs.getComponent().getClassName());
    return Robolectric.buildActivity(DownloadPacksCardsActivity.class, packs).setup().get();
  }

  /** Taps the install button of the pack's card and waits until the screen tells the outcome. */
  private static void install(DownloadPacksCardsActivity packsScreen, String packId) throws InterruptedException {
    // Cards are matched by description text, not by position. If no card matches, getChildAt
    // returns null once the index passes the last child, and the loop ends in a
    // NullPointerException.
    String description = CatalogReader.getInstance(packsScreen).getCatalog().getPackById(packId).getDescription(packsScreen);
    ViewGroup cards = packsScreen.findViewById(R.id.packs_cards);
    int card = 0;
    while (!((TextView) cards.getChildAt(card).findViewById(R.id.pack_description)).getText().toString().equals(description)) {
      card++;
    }
    cards.getChildAt(card).findViewById(R.id.pack_action).performClick();
    // Success shows as RESULT_OK on the packs screen, and failure as a toast, as the last test
    // asserts.
    waitFor(() -> Shadows.shadowOf(packsScreen).getResultCode() == Activity.RESULT_OK || ShadowToast.getLatestToast() != null);
  }

  private static EditorActivity openEditorOnANewCollage() throws Exception {
    GalleryActivity gallery = GalleryTest.startProgram();
    gallery.findViewById(R.id.new_document).performClick();
    // The picker is answered with one blank 64 × 48 PNG under the "images" extra, the way the
    // gallery expects picked photos.
    Intent picker = Shadows.shadowOf(gallery).getNextStartedActivityForResult().intent;
    File photo = new File(gallery.getExternalFilesDir(null), "photo.png");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Shadows.shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(photo.getPath()))));
    // A one-element array, because the lambda can only capture effectively final locals. Each poll
    // consumes one started intent and skips any that do not target EditorActivity.
    Intent[] editor = new Intent[1];
    waitFor(() -> (editor[0] = Shadows.shadowOf(gallery).getNextStartedActivity()) != null
        && editor[0].getComponent().getClassName().equals(EditorActivity.class.getName()));
    return Robolectric.buildActivity(EditorActivity.class, editor[0]).setup().get();
  }

  private static void clickIcon(HorizontalIconListView list, int index) {
    ((ViewGroup) list.getChildAt(0)).getChildAt(index).performClick();
    // Idling runs the click's posted work before the caller goes on.
    ShadowLooper.idleMainLooper();
  }

  /** Taps the editor's toolbar icon of that drawable. */
  private static void clickMainIcon(EditorActivity editor, int drawable) {
    // Clicks every icon whose drawable matches. If none matches, nothing is clicked and nothing
    // fails.
    HorizontalIconListView icons = editor.findViewById(R.id.m1);
    for (int i = 0; i < icons.getNumberOfIcons(); i++) {
      if (icons.getIcon(i).getDrawableResId() == drawable) {
        clickIcon(icons, i);
      }
    }
  }

  /** Opens the packs screen from the screen's button, installs the pack and returns to the screen. */
  static void installFromScreen(Activity screen, View packsButton, String packId) throws Exception {
    packsButton.performClick();
    // peek leaves the intent queued for openPacksScreen to consume, and keeps the intent object so
    // receiveResult can answer that same request.
    Intent packs = Shadows.shadowOf(screen).peekNextStartedActivityForResult().intent;
    install(openPacksScreen(screen), packId);
    // The screen gets RESULT_OK with no data, and the looper is idled so it can react, for example
    // by refreshing its panel.
    Shadows.shadowOf(screen).receiveResult(packs, Activity.RESULT_OK, null);
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void theGalleryMenuOpensThePacksScreenListingTheCatalogsPacks() throws Exception {
    GalleryActivity gallery = GalleryTest.startProgram();
    gallery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_extensions));
    DownloadPacksCardsActivity packsScreen = openPacksScreen(gallery);

    List<ContentPack> packs = ContentPacksManager.getInstance().getPacksRegistry().getAllContentPacks();
    ViewGroup cards = packsScreen.findViewById(R.id.packs_cards);
    // The cards must match the registry one to one, in the same order.
    assertEquals(packs.size(), cards.getChildCount());
    for (int i = 0; i < packs.size(); i++) {
      assertEquals(packs.get(i).getDescription(packsScreen),
          ((TextView) cards.getChildAt(i).findViewById(R.id.pack_description)).getText().toString());
    }
    // Each of these content types must have at least one pack in the catalog.
    for (String type : new String[] {"stickers", "textures", "frames", "crop_shapes", "templates"}) {
      assertTrue(type, ContentPacksManager.getInstance().getPacksRegistry().hasPacksOfType(type));
    }
    // Every template's assets pack id is either null or names a pack the registry knows.
    for (CollageTemplate template : new CollageTemplates(gallery).findTemplates(1, null, new Layouts(), gallery)) {
      assertTrue(template.getId(), template.getAssetsPackId() == null
          || ContentPacksManager.getInstance().getPacksRegistry().getPackById(template.getAssetsPackId()) != null);
    }
  }

  @Test
  public void anInstalledStickerPackFillsTheEditorsStickerGrid() throws Exception {
    EditorActivity editor = openEditorOnANewCollage();
    clickMainIcon(editor, R.drawable.O);
    // The panel is reached by child position. Child 0 of its first row holds the button this test
    // calls more, and the grid is child 1 of the panel.
    ViewGroup stickerPanel = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.p0)).getChildAt(0);
    Button more = (Button) ((ViewGroup) stickerPanel.getChildAt(0)).getChildAt(1);

    installFromScreen(editor, more, "stickers_shapes");

    // After installing stickers_shapes, the grid's adapter holds 3 entries.
    assertEquals(3, ((GridView) stickerPanel.getChildAt(1)).getAdapter().getCount());
  }

  /**
   * Shows the editor's panel, installs the pack from the panel's button, shows the panel again
   * and taps the icon at that index. Returns how many icons the panel gained.
   */
  private static int installIntoPanel(EditorActivity editor, int mainIcon, int panelId, int buttonId, String packId,
      int iconIndex) throws Exception {
    clickMainIcon(editor, mainIcon);
    HorizontalIconListView panel = editor.findViewById(panelId);
    // Counted only after the panel is shown, so the difference below measures the install alone.
    int before = panel.getNumberOfIcons();
    installFromScreen(editor, editor.findViewById(buttonId), packId);
    clickMainIcon(editor, mainIcon);
    clickIcon(panel, iconIndex);
    // For example, 2 icons before the install and 4 after returns 2.
    return panel.getNumberOfIcons() - before;
  }

  @Test
  public void anInstalledTexturePacksTexturesJoinTheTexturePanel() throws Exception {
    EditorActivity editor = openEditorOnANewCollage();
    // The texture pack adds 2 icons. Icon 3 is one of them, as the texture id check on the next
    // line shows.
    assertEquals(2, installIntoPanel(editor, R.drawable.A, R.id.z, R.id.U, "textures_plain", 3));
    assertTrue(((EditorView) editor.findViewById(R.id.p)).getCollage().getBackground().getTextureId().startsWith("plain_texture_"));
  }

  @Test
  public void anInstalledFramePacksFrameJoinsTheFramePanel() throws Exception {
    EditorActivity editor = openEditorOnANewCollage();
    // the icons: no frame, the two built-in frames, the installed one
    assertEquals(1, installIntoPanel(editor, R.drawable.B, R.id.A, R.id.T, "frames_plain", 3));
    // Tapping icon 3 after the install applies the installed frame to the collage's background.
    assertEquals("plain_frame_gold", ((EditorView) editor.findViewById(R.id.p)).getCollage().getBackground().getFrameId());
  }

  @Test
  public void aTemplateThatNeedsAPackInstallsItAndShowsItsTexture() throws Exception {
    EditorActivity editor = openEditorOnANewCollage();
    List<CollageTemplate> templates = new CollageTemplates(editor).findTemplates(1, null, new Layouts(), editor);
    int index = 0;
    // Finds the template by its assets pack id. If no template has that id, the loop ends in
    // IndexOutOfBoundsException.
    while (!"template_holes_love_assets".equals(templates.get(index).getAssetsPackId())) {
      index++;
    }
    clickMainIcon(editor, R.drawable.Q);
    // Tapping a template whose pack is not installed makes the editor install the pack first, so
    // the wait below covers the download too.
    clickIcon(editor.findViewById(R.id.r0), index);

    EditorView editorView = editor.findViewById(R.id.p);
    // String.valueOf turns a null texture id, while the install is still running, into "null"
    // instead of a NullPointerException.
    waitFor(() -> String.valueOf(editorView.getCollage().getBackground().getTextureId()).startsWith("template_holes_love_background_"));
    assertTrue(ContentPacksManager.getInstance().getInstaller().isInstalled("template_holes_love_assets"));
    String textureId = editorView.getCollage().getBackground().getTextureId();
    // getDisplayName's return is decoded as a file path here, and its first pixel gives the
    // expected colour.
    int textureColor = BitmapFactory.decodeFile(new Textures(editor).getDisplayName(editor, textureId)).getPixel(0, 0);
    Bitmap shown = Bitmap.createBitmap(editorView.getWidth(), editorView.getHeight(), Bitmap.Config.ARGB_8888);
    editorView.draw(new Canvas(shown));
    // Two pixels below the top, at the horizontal centre, the drawn editor shows the template's
    // background texture.
    assertEquals(textureColor, shown.getPixel(editorView.getWidth() / 2, 2));
  }

  @Test
  public void aPackTheServerDoesNotHoldFailsAndStaysUninstalled() throws Exception {
    // Deleted from the served copy, so the server no longer holds this pack. Because served is
    // static, later tests in this class cannot install it either.
    Files.delete(served.resolve("crop_shapes_more.czip"));
    GalleryActivity gallery = GalleryTest.startProgram();
    gallery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_extensions));
    DownloadPacksCardsActivity packsScreen = openPacksScreen(gallery);

    install(packsScreen, "crop_shapes_more");

    // The failure shows as a toast with the pack_install_failed text, and the pack is not recorded
    // as installed.
    assertEquals(packsScreen.getString(R.string.pack_install_failed), ShadowToast.getTextOfLatestToast());
    assertFalse(ContentPacksManager.getInstance().getInstaller().isInstalled("crop_shapes_more"));
  }
}
