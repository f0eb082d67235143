/*
 * Drives the editor the way a user does. openNewCollage starts from the gallery, taps New, answers
 * the picker with single-colour photos, waits for the editor intent carrying a document id, builds
 * EditorActivity, and returns the collage as saved. The helpers either render a collage with
 * CollageRenderer or draw the EditorView into a bitmap. find and tap turn a colour into a touch
 * point, so tests locate photos by colour rather than by fixed coordinates. photos collects every
 * written path in order: it names new files and lets tests refer to earlier photos by index. A
 * PackServer over the stubs folder serves the crop-shape pack.
 */
package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.android.HorizontalIconListView;
import com.ixneren.common.android.IxnerenAppInfo;
import com.ixneren.common.android.collagemaker.CollageRenderer;
import com.ixneren.common.android.collagemaker.TextureProvider;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.textpicker.TextPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import packservice.PackServer;

/**
 * The editor as a user meets it: a new collage made in the gallery from photos of one colour each,
 * then the editor's tools, panels and image menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
  private static PackServer server;
  /**
   * Every photo written in this test, in order. Its size names the next file, and openNewCollage
   * hands the whole list to the picker.
   */
  private final List<String> photos = new ArrayList<>();
  /**
   * Set by openNewCollage, which every test calls before using these.
   */
  private EditorActivity editor;
  private EditorView view;

  @BeforeClass
  public static void startPackServer() throws Exception {
    // Serves the stubs folder in place. Unlike ContentPacksTest, nothing here deletes from it.
    server = new PackServer(new File("stubs/packservice/packs"), 0);
    System.setProperty("ixneren.packsServerUrl", server.getUrl());
  }

  @AfterClass
  public static void stopPackServer() {
    System.clearProperty("ixneren.packsServerUrl");
    server.stop();
  }

  private String writePhoto(int color) throws Exception {
    return writePhoto(color, 64, 48);
  }

  private String writePhoto(int color, int width, int height) throws Exception {
    // Named by the count so far, so the first three photos become 0.png, 1.png and 2.png in the
    // external files folder.
    return writePhoto(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), photos.size() + ".png"),
        color, width, height);
  }

  private String writePhoto(File file, int color, int width, int height) throws Exception {
    Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    photo.eraseColor(color);
    // Creates subfolders such as a/ and b/ when the path needs them.
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      photo.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // The path is recorded only after a successful write, so photos lists only files that exist.
    photos.add(file.getPath());
    return file.getPath();
  }

  /** Gallery, New collage, the picker hands back photos of these colours, the editor opens. */
  private Collage openNewCollage(int... colors) throws Exception {
    GalleryActivity gallery = GalleryTest.startProgram();
    gallery.findViewById(R.id.new_document).performClick();
    Intent picker = Shadows.shadowOf(gallery).getNextStartedActivityForResult().intent;
    for (int color : colors) {
      writePhoto(color);
    }
    Shadows.shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("images", new ArrayList<>(photos)));
    Intent intent = null;
    // Skips started intents without "did" and polls up to 100 × 20 ms for the editor intent.
    for (int i = 0; i < 100 && (intent == null || !intent.hasExtra("did")); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
      intent = Shadows.shadowOf(gallery).getNextStartedActivity();
    }
    editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    view = editor.findViewById(R.id.p);
    // Reloads the saved document, which is a separate object from the collage the editor view
    // holds.
    return CollageSerializer.deserialize(Files.loadDocumentText(gallery, intent.getStringExtra("did")));
  }

  private static int count(Bitmap bitmap, int color) {
    // Counts exact colour matches only, so blended edge pixels do not count.
    int n = 0;
    for (int y = 0; y < bitmap.getHeight(); y++) {
      for (int x = 0; x < bitmap.getWidth(); x++) {
        n += bitmap.getPixel(x, y) == color ? 1 : 0;
      }
    }
    return n;
  }

  private static Bitmap render(Collage collage) {
    // 200 pixels wide on white, with no base folder, because the photo paths are absolute.
    return new CollageRenderer().renderCollage(RuntimeEnvironment.getApplication(), collage, 200, Color.WHITE, null,
        new Layouts(), new BackgroundShapes(), new Frames(RuntimeEnvironment.getApplication()),
        new TextureProvider() {}, null, null);
  }

  @Test
  public void aNewCollageFromTwoPhotosFillsBothHolesWithThem() throws Exception {
    Collage collage = openNewCollage(Color.RED, Color.BLUE);
    Bitmap made = render(collage);
    // the same holes with each photo grown far past them, turned upright
    for (Image image : collage.getImagesInHoles()) {
      // A width ratio of 10 grows each photo far past its hole, so this second render shows each
      // hole completely filled.
      image.setWidthRatio(10, false);
      image.setCenterXRatio(0.5f);
      image.setCenterYRatio(0.5f);
      image.setRotate(0);
    }
    Bitmap filled = render(collage);
    // The new collage must show over 90 % of the red and blue pixels of that filled render, so its
    // photos nearly fill their holes.
    assertTrue(count(made, Color.RED) > 0.9 * count(filled, Color.RED));
    assertTrue(count(made, Color.BLUE) > 0.9 * count(filled, Color.BLUE));
  }

  @Test
  public void twoPhotosOfTheSameNameFromDifferentFoldersBothShow() throws Exception {
    File ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    // Both files are named 0.png but sit in different folders and have different sizes. They are
    // written before openNewCollage, which then hands these two to the picker because photos
    // already holds them.
    writePhoto(new File(ext, "a/0.png"), Color.RED, 64, 48);
    writePhoto(new File(ext, "b/0.png"), Color.BLUE, 80, 60);
    openNewCollage();
    List<Image> images = view.getCollage().getImagesInHoles();
    assertNotEquals(images.get(0).getPath(), images.get(1).getPath());
    Bitmap shown = render(view.getCollage());
    assertTrue(count(shown, Color.RED) > 0);
    assertTrue(count(shown, Color.BLUE) > 0);
  }

  private void clickTool(int drawableResId) {
    HorizontalIconListView tools = editor.findViewById(R.id.m1);
    for (int i = 0; i < tools.getNumberOfIcons(); i++) {
      if (tools.getIcon(i).getDrawableResId() == drawableResId) {
        ((ViewGroup) tools.getChildAt(0)).getChildAt(i).performClick();
      }
    }
    // Idles up to a second of main-looper time so panel animations finish before the next step.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }

  @Test
  public void panelsOpenedAndClosedLeaveTheEditorViewItsSize() throws Exception {
    openNewCollage(Color.RED);
    int height = view.getHeight();
    // Each tool is clicked twice to open and then close its panel, and the editor view's height
    // must come back each time.
    for (int tool : new int[] {R.drawable.D, R.drawable.A}) {
      clickTool(tool);
      clickTool(tool);
      assertEquals(height, view.getHeight());
    }
  }

  @Test
  public void anEmptyTextAddsNothing() throws Exception {
    openNewCollage(Color.RED);
    clickTool(R.drawable.R);
    ShadowActivity.IntentForResult picking = Shadows.shadowOf(editor).getNextStartedActivityForResult();
    TextPickerActivity picker = Robolectric.buildActivity(TextPickerActivity.class, picking.intent).setup().get();
    ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3).performClick();
    assertTrue(picker.isFinishing());
    // The picker's own result code and intent are passed back to the editor unchanged.
    Shadows.shadowOf(editor).receiveResult(picking.intent, Shadows.shadowOf(picker).getResultCode(),
        Shadows.shadowOf(picker).getResultIntent());
    assertTrue(view.getCollage().getFloatingImages().isEmpty());
  }

  /** Draws the editor until a point well inside the area of this colour shows. */
  private Point find(int color) throws Exception {
    // Up to 100 tries with 20 ms waits. Each try samples every 4th pixel in both directions and
    // returns the matching sample closest to the centroid of the matches. For example, matches at
    // (0,0), (4,0) and (8,0) have the centroid (4,0), which is picked. This stays inside the area
    // even when the centroid itself falls outside it.
    for (int i = 0; i < 100; i++) {
      Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(screen));
      long sumX = 0, sumY = 0;
      List<Point> found = new ArrayList<>();
      for (int y = 0; y < screen.getHeight(); y += 4) {
        for (int x = 0; x < screen.getWidth(); x += 4) {
          if (screen.getPixel(x, y) == color) {
            found.add(new Point(x, y));
            sumX += x;
            sumY += y;
          }
        }
      }
      if (!found.isEmpty()) {
        Point best = found.get(0);
        for (Point p : found) {
          if (Math.hypot(p.x - sumX / found.size(), p.y - sumY / found.size())
              < Math.hypot(best.x - sumX / found.size(), best.y - sumY / found.size())) {
            best = p;
          }
        }
        return best;
      }
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    throw new AssertionError("the editor shows no " + Integer.toHexString(color));
  }

  private void touch(int action, float x, float y) {
    // A bare event with downTime and eventTime of 0 and no meta state.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  private void tap(Point p) {
    touch(MotionEvent.ACTION_DOWN, p.x, p.y);
    touch(MotionEvent.ACTION_UP, p.x, p.y);
    // Idling lets the editor handle what the touch posted.
    ShadowLooper.idleMainLooper();
  }

  /** Taps the photo of this colour, then its round button, which opens the image menu. */
  private void openImageMenu(int color) throws Exception {
    Point photo = find(color);
    // the frame the last change asks for, which brings the editor's hit-test map up to date
    view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    tap(photo);
    Thread.sleep(250);
    view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    // The round button's position is read from EditorView's private animCenterX and animCenterY
    // fields after the redraw above.
    java.lang.reflect.Field x = EditorView.class.getDeclaredField("animCenterX");
    java.lang.reflect.Field y = EditorView.class.getDeclaredField("animCenterY");
    x.setAccessible(true);
    y.setAccessible(true);
    tap(new Point((int) x.getFloat(view), (int) y.getFloat(view)));
    // The image menu counts as open when T0 is visible.
    assertEquals(View.VISIBLE, editor.findViewById(R.id.T0).getVisibility());
  }

  @Test
  public void swapAmongThreePhotosExchangesTwo() throws Exception {
    openNewCollage(Color.RED, Color.GREEN, Color.BLUE);
    List<Image> before = new ArrayList<>(view.getCollage().getImagesInHoles());
    openImageMenu(Color.RED);
    editor.findViewById(R.id.c1).performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    tap(find(Color.GREEN));
    List<Image> images = view.getCollage().getImagesInHoles();
    // After c1 and a tap on the green photo, the first two holes hold each other's photos and the
    // third keeps its own.
    assertEquals(before.get(1).getPath(), images.get(0).getPath());
    assertEquals(before.get(0).getPath(), images.get(1).getPath());
    assertEquals(before.get(2).getPath(), images.get(2).getPath());
  }

  @Test
  public void aReplacedPhotoCanBeTappedAndDragged() throws Exception {
    openNewCollage(Color.RED, Color.BLUE);
    openImageMenu(Color.RED);
    editor.findViewById(R.id.b1).performClick();
    Intent picker = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
    ArrayList<String> picked = new ArrayList<>();
    picked.add(writePhoto(Color.GREEN));
    Shadows.shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", picked));

    Point green = find(Color.GREEN);
    tap(green);
    Image replaced = view.getCollage().getImagesInHoles().get(0);
    // photos.get(2) is the green photo, written after red (0) and blue (1), and it now fills the
    // first hole.
    assertEquals(photos.get(2), replaced.getPath());
    float centerX = replaced.getCenterXRatio();
    touch(MotionEvent.ACTION_DOWN, green.x, green.y);
    touch(MotionEvent.ACTION_MOVE, green.x + 10, green.y);
    touch(MotionEvent.ACTION_UP, green.x + 10, green.y);
    // A 10-pixel drag to the right must move the photo's centre ratio by more than 1e-4.
    assertNotEquals(centerX, view.getCollage().getImagesInHoles().get(0).getCenterXRatio(), 1e-4);
  }

  @Test
  public void editingAPhotoHandsItToTheEditorAppAsAUriItMayRead() throws Exception {
    // the documents' folder is kept from the first test, whose storage the provider no longer serves
    java.lang.reflect.Field baseDir = Files.class.getDeclaredField("cachedBaseDir");
    baseDir.setAccessible(true);
    baseDir.set(null, null);
    openNewCollage(Color.RED, Color.BLUE);
    // Installing a package under FACE_EDITOR's package name makes X0 start an edit in that app.
    PackageInfo editorApp = new PackageInfo();
    editorApp.packageName = IxnerenAppInfo.FACE_EDITOR.getPackageName();
    Shadows.shadowOf(editor.getPackageManager()).installPackage(editorApp);
    openImageMenu(Color.RED);
    editor.findViewById(R.id.X0).performClick();
    Intent edit = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_EDIT, edit.getAction());
    // a file uri would be refused on its way to another app
    assertEquals("content", edit.getData().getScheme());
    // The read grant lets the other app open the content Uri.
    assertTrue((edit.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    // Reading back through the content resolver must give the red photo.
    Bitmap photo = BitmapFactory.decodeStream(editor.getContentResolver().openInputStream(edit.getData()));
    assertEquals(Color.RED, photo.getPixel(0, 0));
  }

  /** The crop screen before and after its more-shapes button installs the crop-shape pack. */
  @Test
  public void anInstalledCropShapePacksShapesFollowTheBuiltInOnesAndCropAPhoto() throws Exception {
    openNewCollage(Color.RED);
    clickTool(R.drawable.J);
    Intent picker = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
    ArrayList<String> picked = new ArrayList<>();
    // as large as a photo the crop screen loads at its own size
    picked.add(writePhoto(Color.GREEN, 640, 480));
    Shadows.shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", picked));
    openImageMenu(Color.GREEN);
    editor.findViewById(R.id.U0).performClick();
    Intent cropping = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
    CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropping).setup().get();
    HorizontalIconListView shapes = crop.findViewById(R.id.k0);
    // Four icons before the install and seven after, so three are added. Icon 3 is then the star
    // drawable, and icon 4 is tapped next.
    assertEquals(4, shapes.getNumberOfIcons());

    ContentPacksTest.installFromScreen(crop, crop.findViewById(R.id.l0), "crop_shapes_more");

    assertEquals(7, shapes.getNumberOfIcons());
    assertEquals(R.drawable.crop_shape_star, shapes.getIcon(3).getDrawableResId());
    ((ViewGroup) shapes.getChildAt(0)).getChildAt(4).performClick();
    // P confirms the crop, and the chosen shape comes back as a path in the "sp" extra.
    crop.findViewById(R.id.P).performClick();
    Intent cropped = Shadows.shadowOf(crop).getResultIntent();
    // A triangle in a square centred on 0, with its apex at (0, -0.5) and its base corners at
    // (±0.5, 0.5).
    assertEquals("M0.0,-0.5L0.5,0.5L-0.5,0.5Z", cropped.getStringExtra("sp"));
    Shadows.shadowOf(editor).receiveResult(cropping, Shadows.shadowOf(crop).getResultCode(), cropped);
    // the green photo's bounds: a triangle standing on its base, so its top corners show red
    Bitmap shown = render(view.getCollage());
    // The bounds start inverted (left and top at the maximum, right and bottom at 0), so the first
    // green pixel sets all four.
    int left = shown.getWidth(), top = shown.getHeight(), right = 0, bottom = 0;
    for (int y = 0; y < shown.getHeight(); y++) {
      for (int x = 0; x < shown.getWidth(); x++) {
        if (shown.getPixel(x, y) == Color.GREEN) {
          left = Math.min(left, x);
          top = Math.min(top, y);
          right = Math.max(right, x);
          bottom = Math.max(bottom, y);
        }
      }
    }
    assertTrue(right - left > 20);
    // Points a fifth in from each top corner fall outside the triangle and must not be green,
    // while the middle point four fifths down lies inside it.
    assertNotEquals(Color.GREEN, shown.getPixel(left + (right - left) / 5, top + (bottom - top) / 5));
    assertNotEquals(Color.GREEN, shown.getPixel(right - (right - left) / 5, top + (bottom - top) / 5));
    assertEquals(Color.GREEN, shown.getPixel((left + right) / 2, top + (bottom - top) * 4 / 5));
  }
}
