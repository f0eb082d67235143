/*
 * Supplies the shared toolkit that concrete directors use inside createMovieScript to build an
 * AnimatedMovieScript. Bitmap and border-path objects are added for a time span and given
 * position, scale, rotation or alpha animations chosen by an EntryEffect, with coordinates in
 * canvas fractions where 0.5 is the centre. Placement methods turn collage holes, floating images
 * and crops into SizeAndPosition values. getEvenTimes and getSpacedTimes derive change times from
 * the context's beat times. A single Matrix is shared by the geometry methods and reset before
 * each use, and the CollageRenderer supplies the content scale for hole layouts.
 */
package com.ixneren.collagemaker.lib.moviestyle;

import android.graphics.Matrix;
import android.graphics.Path;

import com.ixneren.collagemaker.lib.Files;
import com.ixneren.collagemaker.lib.MovieDirector;
import com.ixneren.common.android.collagemaker.CollageRenderer;
import com.ixneren.common.android.collagemaker.ImageLoader;
import com.ixneren.common.android.collagemaker.model.Background;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Hole;
import com.ixneren.common.android.media.model.Crop;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.BitmapProvider;
import com.ixneren.common.android.video.FileBitmapProvider;
import com.ixneren.common.android.video.MovieBitmapObject;
import com.ixneren.common.android.video.MovieObject;
import com.ixneren.common.android.video.MoviePathObject;
import com.ixneren.common.math.MathF;

import java.util.ArrayList;
import java.util.List;

/**
 * base class for movie directors.
 */
public abstract class Director {

  /**
   * Entry animations. addBackground and addFloatingImage each map every constant to a set of
   * position, scale, rotation and alpha animations, and NONE still sets fixed values.
   */
  protected enum EntryEffect {
    ROTATE_IN,
    DROP,
    SHRINK_IN_PLACE,
    FADE_IN,
    NONE,
    FLY_IN_FROM_RIGHT;
  }

  /**
   * Centre x and y in canvas fractions plus a width factor. Director's methods fill the private
   * fields directly after the no-argument constructor, which Java allows from the enclosing class.
   */
  static class SizeAndPosition {
    private float x;
    private float y;
    private float widthFactor;
    public SizeAndPosition() {}
    public SizeAndPosition(float x, float y, float widthFactor) {
      super();
      this.x = x;
      this.y = y;
      this.widthFactor = widthFactor;
    }
    public float getWidthFactor() {
      return widthFactor;
    }
    public float getX() {
      return x;
    }
    public float getY() {
      return y;
    }
    @Override
    public String toString() {
      return String.format("SizeAndPosition [x=%s, y=%s, widthFactor=%s]", x, y, widthFactor);
    }
  }

  /**
   * An offset (dx, dy) in canvas fractions and a scale factor; the private constructor means only
   * the table below creates instances.
   */
  static class SmallMoveEffect {
    private float dx;
    private float dy;
    private float scale;

    private SmallMoveEffect(float dx, float dy, float scale) {
      this.dx = dx;
      this.dy = dy;
      this.scale = scale;
    }
    public float getDx() {
      return dx;
    }
    public float getDy() {
      return dy;
    }
    public float getScale() {
      return scale;
    }
  }

  /**
   * Nine variants picked by pickSmallMoveEffect: five shifts of 0.05 with no scaling, two
   * scale-only entries 8% larger and smaller, and two that shift horizontally while growing 8%.
   */
  private static final SmallMoveEffect[] smallMoveEffects = {
    new SmallMoveEffect(0.05f, 0f, 1f),
    new SmallMoveEffect(0f, 0.05f, 1f),
    new SmallMoveEffect(0.05f, 0.05f, 1f),
    new SmallMoveEffect(-0.05f, 0.05f, 1f),
    new SmallMoveEffect(0f, -0.05f, 1f),

    new SmallMoveEffect(0f, 0f, 1.08f),
    new SmallMoveEffect(0f, 0f, 0.92f),
    new SmallMoveEffect(0.05f, 0f, 1.08f),
    new SmallMoveEffect(-0.05f, 0f, 1.08f),
    };

  /**
   * Scratch matrix shared by createImagePath and the placement methods; each resets it first, so
   * no transform carries over from an earlier call.
   */
  protected Matrix matrix;
  /**
   * Used here only for the content scale in the two hole placement methods.
   */
  protected CollageRenderer renderer;

  public Director() {
    this.matrix = new Matrix();
    this.renderer = new CollageRenderer();
  }

  public abstract AnimatedMovieScript createMovieScript(DirectorContext directorContext);

  /**
   * Adds an animated segment from startTimeMillis to finalStartTimeMillis, then a static
   * full-canvas copy from finalStartTimeMillis to endTimeMillis; a null provider adds nothing. For
   * example start 0, finalStart 1000 and end 5000 give an entry of 1000 ms and a hold of 4000 ms.
   */
  protected void addBackground(final BitmapProvider bitmapSupplier, final AnimatedMovieScript ms,
      final int startTimeMillis, final int finalStartTimeMillis, final int endTimeMillis,
      final EntryEffect entryEffect) {
    if (bitmapSupplier == null) {
      return;
    }

    MovieBitmapObject b = ms.addBitmap(bitmapSupplier, startTimeMillis, finalStartTimeMillis - startTimeMillis);

    switch (entryEffect) {
      case NONE:
        // The in-place cases pass the same start and end position, so the object sits centred at
        // full width.
        moveObjectsTo(.5f, .5f, b);
        scaleUniformly(1f, b);
        break;
      // Turns from -90 to 0 degrees while staying centred.
      case ROTATE_IN:
        moveObjectsTo(.5f, .5f, b);
        rotateObjects(-90f, 0f, b);
        scaleUniformly(1f, b);
        break;
      case DROP:
        // Starts with its centre half a canvas above the top edge and drops to the centre.
        moveObjectsFromTo(.5f, -.5f, .5f, .5f, b);
        scaleUniformly(1f, b);
        break;
      case SHRINK_IN_PLACE:
        moveObjectsTo(.5f, .5f, b);
        // Starts 40% larger and shrinks to full width.
        scaleObjects(1.4f, 1.0f, b);
        break;
      case FADE_IN:
        moveObjectsTo(.5f, .5f, b);
        scaleUniformly(1f, b);
        fadeObjects(0.0f, 1.0f, b);
        break;
      case FLY_IN_FROM_RIGHT:
        // Starts with its centre half a canvas past the right edge.
        moveObjectsFromTo(1.5f, .5f, .5f, .5f, b);
        scaleUniformly(1f, b);
        break;
    }
    // When endTimeMillis equals or precedes finalStartTimeMillis, no hold segment is added.
    if (endTimeMillis > finalStartTimeMillis) {
      // stays on screen until the end
      ms.addBitmap(bitmapSupplier, finalStartTimeMillis, endTimeMillis - finalStartTimeMillis)
      .setPosition(.5f, .5f)
      .setWidthFactor(1f);
    }
  }

  /**
   * Unlike addBackground, endTimeMillis comes before finalStartTimeMillis here: the entry runs
   * from start to end and the hold runs from end to finalStart. The image's stored centre, width
   * ratio and rotation are the final pose, and a border path, when present, gets the same
   * animations as the bitmap so both move together.
   */
  protected void addFloatingImage(DirectorContext directorContext, Image image,
      BitmapProvider bitmapProvider, final AnimatedMovieScript ms,
      final int startTimeMillis, final int endTimeMillis, final int finalStartTimeMillis,
      final EntryEffect entryEffect) {

    if (bitmapProvider == null) {
      return;
    }
    Collage collage = directorContext.getCollage();

    final float cx = image.getCenterXRatio();
    final float cy = image.getCenterYRatio();
    final float wr = image.getWidthRatio();
    Path path = createImagePath(directorContext, image, bitmapProvider);
    int borderColor = getBorderColorWithAlpha(collage, image);
    float pathWidth = getBorderWidth(collage, image);

    int duration = endTimeMillis - startTimeMillis;
    MovieBitmapObject b = ms.addBitmap(bitmapProvider, startTimeMillis, duration);
    // Starting pose: centre at (1.2, 0.5) to the right of the canvas, width factor 1.2 and
    // rotation 30 degrees short of the final one.
    b.animatePosition(1.2f, 0.5f, cx, cy).animateScale(1.2f, wr).animateRotation(image.getRotate() - 30f, image.getRotate());

    // Stays null when the image has no border; the helper methods skip null objects, so the same
    // calls serve both cases.
    MoviePathObject p = null;
    if (path != null) {
      // The path uses the bitmap's width-to-height ratio, an opaque border colour and half the
      // border width ratio.
      p = ms.addPath(path, bitmapProvider.getWidthToHeightRatio(directorContext.getContext()), borderColor, pathWidth, startTimeMillis, duration);
      p.animatePosition(1.2f, 0.5f, cx, cy).animateScale(1.2f, wr).animateRotation(image.getRotate() - 30f, image.getRotate());
    }

    switch (entryEffect) {
    case NONE:
      moveObjectsTo(cx, cy, b, p);
      scaleUniformly(wr, b, p);
      rotateAllObjects(image.getRotate(), b, p);
      break;
    case ROTATE_IN:
      moveObjectsFromTo(1.2f, .5f, cx, cy, b, p);
      scaleObjects(1.2f, wr, b, p);
      rotateObjects(image.getRotate() - 30f, image.getRotate(), b, p);
      break;
    case DROP:
      // Drops from half a canvas above the top at the image's own x.
      moveObjectsFromTo(cx, -.5f, cx, cy, b, p);
      scaleUniformly(wr, b, p);
      rotateAllObjects(image.getRotate(), b, p);
      break;
    case SHRINK_IN_PLACE:
      moveObjectsTo(cx, cy, b, p);
      // Starts 40% wider than the final width factor.
      scaleObjects(1.4f * wr, wr, b, p);
      rotateAllObjects(image.getRotate(), b, p);
      break;
    case FADE_IN:
      moveObjectsTo(cx, cy, b, p);
      scaleUniformly(wr, b, p);
      rotateAllObjects(image.getRotate(), b, p);
      fadeObjects(0f, 1f, b, p);
      break;
    case FLY_IN_FROM_RIGHT:
      // Starts exactly one canvas width to the right of its final spot.
      moveObjectsFromTo(cx + 1f, cy, cx, cy, b, p);
      scaleUniformly(wr, b, p);
      rotateAllObjects(image.getRotate(), b, p);
      break;
    }
    // The hold segment uses fresh objects, so b and p are reassigned here.
    if (finalStartTimeMillis > endTimeMillis) {
      // stays on screen until the end
      int finalDuration = finalStartTimeMillis - endTimeMillis;
      b = ms.addBitmap(bitmapProvider, endTimeMillis, finalDuration);
      b.setPosition(cx, cy).setWidthFactor(wr).setRotation(image.getRotate());

      if (path != null) {
        p = ms.addPath(path, bitmapProvider.getWidthToHeightRatio(directorContext.getContext()), borderColor, pathWidth, endTimeMillis, finalDuration);
        p.setPosition(cx, cy).setWidthFactor(wr).setRotation(image.getRotate());
      }
      // Repeats the fixed pose as animations whose start and end values match.
      moveObjectsTo(cx, cy, b, p);
      scaleUniformly(wr, b, p);
      rotateAllObjects(image.getRotate(), b, p);
    }
  }

  /**
   * Builds a static border path at the image's stored pose, or returns null when createImagePath
   * finds no positive border width. The width follows getBorderWidth: the image's own ratio, else
   * the collage ratio for photos, halved, so 0.04 becomes 0.02.
   */
  protected MoviePathObject createPathObject(DirectorContext directorContext, Image image, BitmapProvider bitmapProvider, AnimatedMovieScript ms, int startTimeMillis, int duration) {
    Path path = createImagePath(directorContext, image, bitmapProvider);
    if (path == null) {
      return null;
    }

    int borderColor = getBorderColorWithAlpha(directorContext.getCollage(), image);

    float pathWidth = 0.0f;

    if (image.hasBorderWidthRatio()) {
      pathWidth = image.getBorderWidthRatio() * 0.5f;
    } else if (image.getType() == Image.TYPE_PHOTO){
      pathWidth = directorContext.getCollage().getBorderWidthRatio() * 0.5f;
    }

    MoviePathObject p = ms.addPath(path, bitmapProvider.getWidthToHeightRatio(directorContext.getContext()), borderColor, pathWidth, startTimeMillis, duration);
    p.setPosition(image.getCenterXRatio(), image.getCenterYRatio()).setWidthFactor(image.getWidthRatio()).setRotation(image.getRotate());

    return p;
  }

  /**
   * Adds unanimated tracks spanning startTimeMillis to startTimeMillis + duration, in this order:
   * background, one bitmap per filled hole, each floating image, then the frame if there is one.
   */
  protected void addImageTracks(DirectorContext directorContext, AnimatedMovieScript ms, int startTimeMillis, int duration) {
    int endTimeMillis = startTimeMillis + duration;

    MovieDirector.MovieBitmapProvider movieBitmapProvider = directorContext.getMovieBitmapProvider();
    Collage collage = directorContext.getCollage();

    MovieBitmapObject b;

    b = ms.addBitmap(movieBitmapProvider.getBackgroundBitmapProvider(), startTimeMillis, duration);
    // The background stays centred with its scale pinned at 1 for the whole span.
    b.setPosition(.5f, .5f).animateScale(1f, 1f);

    // Images without a hole, or holes without an image, are skipped; 3 images in a 4-hole layout
    // give 3 tracks.
    int numberOfHoles = Math.min(collage.getImagesInHoles().size(), directorContext.getLayoutFor(collage).getHoles().size());

    for (int i = 0; i < numberOfHoles; i++) {
      BitmapProvider bitmapProvider = movieBitmapProvider.getHoleImageBitmapProvider(i);
      SizeAndPosition sizeAndPosition = getHoleBasePosition(directorContext, i);

      b = ms.addBitmap(bitmapProvider, startTimeMillis, duration);
      b.setPosition(sizeAndPosition.getX(), sizeAndPosition.getY()).setWidthFactor(sizeAndPosition.getWidthFactor());
    }


    for (int i = 0; i < collage.getFloatingImages().size(); i++) {
      // Passing endTimeMillis as both end and final start makes the entry segment cover the whole
      // span with no hold.
      addFloatingImage(directorContext, collage.getFloatingImages().get(i), movieBitmapProvider.getFloatingImageBitmapProvider(i), ms, startTimeMillis, endTimeMillis, endTimeMillis, EntryEffect.NONE);
    }

    BitmapProvider bp = movieBitmapProvider.getFrameBitmapProvider();

    if (bp != null) {
      // Equal finalStart and end likewise give one segment over the whole span and skip the hold.
      addBackground(bp, ms, startTimeMillis, endTimeMillis, endTimeMillis, EntryEffect.NONE);
    }
  }

  protected BitmapProvider createCollageProvider(DirectorContext directorContext) {
    return new CollageBitmapProvider(directorContext);
  }

  /**
   * Resolves the image's effective path against the collage's document directory and wraps the
   * result in a FileBitmapProvider.
   */
  protected BitmapProvider createFileProvider(DirectorContext directorContext, Image image) {
    String imageDir = getImageDirectory(directorContext);
    String imagePath = ImageLoader.resolvePath(image.getEffectivePath(), imageDir);
    return new FileBitmapProvider(imagePath);
  }

  /**
   * Same resolution as createFileProvider.
   */
  protected BitmapProvider createImageFileProvider(DirectorContext directorContext, Image image) {
    String imageDir = getImageDirectory(directorContext);
    String imagePath = ImageLoader.resolvePath(image.getEffectivePath(), imageDir);
    return new FileBitmapProvider(imagePath);
  }

  /**
   * Null entries are skipped, as in the other animation helpers below.
   */
  protected void fadeObjects(float startAlpha, float endAlpha, MovieObject ... objects) {
    for (MovieObject o : objects) {
      if (o != null) {
        o.animateAlpha(startAlpha, endAlpha);
      }
    }
  }

  /**
   * Inverts the ratio when the natural rotation is 90 or 270, since width and height swap; 2.0
   * becomes 0.5.
   */
  protected float getAspectRatio(DirectorContext directorContext, Image image, BitmapProvider bitmapProvider) {
    float aspectRatio = bitmapProvider.getWidthToHeightRatio(directorContext.getContext());
    if (image.getNaturalRotate() == 90 || image.getNaturalRotate() == 270) {
      aspectRatio = 1.0f/aspectRatio;
    }
    return aspectRatio;
  }

  /**
   * The image colour wins over the collage colour when set; OR-ing 0xFF000000 sets the alpha byte
   * to full, so the border is always opaque.
   */
  protected int getBorderColorWithAlpha(Collage collage, Image image) {
    return (image.hasBorderColor() ? image.getBorderColor() : collage.getBorderColor()) | 0xFF000000;
  }

  /**
   * Returns half the image's own border ratio, else half the collage ratio for photos, else 0; a
   * ratio of 0.04 gives 0.02.
   */
  protected float getBorderWidth(Collage collage, Image image) {
    float pathWidth = 0.0f;
    if (image.hasBorderWidthRatio()) {
      pathWidth = image.getBorderWidthRatio();
    } else if (image.getType() == Image.TYPE_PHOTO){
      pathWidth = collage.getBorderWidthRatio();
    } else {
      return 0.0f;
    }
    pathWidth *= 0.5f;

    return pathWidth;
  }

  /**
   * Takes the largest time that is at least 400 below getDurationMillis() and splits it into
   * changeCount equal steps that end near it. For example, times {1000, 5000, 9000} with a size of
   * 10000 and changeCount 3 give 3000, 6000, 9000. changeCount must be positive, because zero
   * throws ArithmeticException. If no time qualifies, every entry is 0.
   */
  protected List<Integer> getEvenTimes(DirectorContext directorContext, int changeCount) {
    List<Integer> times = new ArrayList<>();
    int finalTime = 0;
    // Beats closer than 400 ms to the end are ignored; finalTime stays 0 when none qualify.
    int maxAllowedTime = directorContext.getDurationMillis() - 400;
    for (int t : directorContext.getBeatTimes()) {
      if (t <= maxAllowedTime) {
        finalTime = Math.max(t, finalTime);
      }
    }
    maxAllowedTime = finalTime;
    // Integer division can leave the last entry short of finalTime: 10000 with 3 changes gives
    // 3333, 6666 and 9999.
    int step = maxAllowedTime/changeCount;
    int t = 0;
    for (int i = 0; i < changeCount; i++) {
      t += step;
      times.add(t);
    }
    return times;
  }

  /**
   * Returns null when getBorderWidth is not positive, so images without a border get no path.
   * Otherwise the outline is in image units centred on the origin, one unit wide.
   */
  protected Path createImagePath(DirectorContext directorContext, Image image, BitmapProvider bitmapProvider) {
    if (getBorderWidth(directorContext.getCollage(), image) > 0) {
      Crop crop = image.getCrop();
      Path path = new Path();

      if (crop == null) {
        // Without a crop the outline is a rectangle in the bitmap's proportions: ratio 2 gives
        // rectHeight 0.25, spanning (-0.5, -0.25) to (0.5, 0.25).
        float rectHeight = .5f / bitmapProvider.getWidthToHeightRatio(directorContext.getContext());
        path.moveTo(-0.5f, -rectHeight);
        path.lineTo(0.5f, -rectHeight);
        path.lineTo(0.5f, rectHeight);
        path.lineTo(-0.5f, rectHeight);
        path.close();
      } else {
        // With a crop, the crop's own outline is used, flipped across the vertical axis through
        // the origin for mirrored images.
        crop.getGeneralPath().copyToPath(path);
        if (image.isMirrored()) {
          matrix.reset();
          matrix.postScale(-1, 1);
          path.transform(matrix);
        }
      }

      return path;
    } else {
      return null;
    }
  }

  protected String getImageDirectory(DirectorContext directorContext) {
    return Files.getDocumentDir(directorContext.getContext(), directorContext.getCollageId());
  }

  /**
   * The width factor is widthFactor scaled by the width-to-height ratio when the bitmap is wider
   * than tall, so ratio 2 with 0.5 gives 1.0. The centre stays at 0.5 unless the crop's image
   * centre lies outside the 0.4 to 0.6 band along the long side, in which case it shifts by half
   * the overflow the other way. The centre is then rotated by the natural rotation about (0.5,
   * 0.5). index must be valid for the floating images list.
   */
  protected SizeAndPosition getFloatingPlacement(
      DirectorContext directorContext, int index, BitmapProvider bitmapProvider, float widthFactor) {
    SizeAndPosition sizeAndPosition = new SizeAndPosition();
    float aspectRatio = bitmapProvider.getWidthToHeightRatio(directorContext.getContext());
    float maxDim = 1f;
    if (aspectRatio > 1f) {
      maxDim = aspectRatio;
    }
    float resultingMaxDim = maxDim * widthFactor;

    Image image = directorContext.getCollage().getFloatingImages().get(index);

    Crop crop = image.getCrop();
    float centerX = 0.5f;
    float centerY = 0.5f;

    if (crop != null) {
      float cx = crop.getImageCenterX();
      float cy = crop.getImageCenterY();

      if (aspectRatio > 1f) {
        // With ratio 2 the overflow half is 0.5: a crop centre of 0.7 moves the centre to 0.0, and
        // 0.3 moves it to 1.0.
        if (cx > 0.6f) {
          centerX = 0.5f - ((aspectRatio - 1f)/2f);
        } else if (cx < 0.4f) {
          centerX = 0.5f + ((aspectRatio - 1f)/2f);
        }
      }

      if (aspectRatio < 1f) {
        float invAspectRatio = 1f/aspectRatio;
        if (cy > 0.6f) {
          centerY = 0.5f - ((invAspectRatio - 1f)/2f);
        } else if (cy < 0.4f) {
          centerY = 0.5f + ((invAspectRatio - 1f)/2f);
        }
      }
    }

    if (image.getNaturalRotate() == 0) {
      sizeAndPosition.x = centerX;
      sizeAndPosition.y = centerY;
    } else {
      float[] cfloats = new float[]{centerX, centerY};
      // Rotation about the canvas centre: with 90 degrees, (0, 0.5) maps to (0.5, 0).
      matrix.reset();
      matrix.postTranslate(-0.5f, -0.5f);
      matrix.postRotate(image.getNaturalRotate());
      matrix.postTranslate(0.5f, 0.5f);
      matrix.mapPoints(cfloats);

      sizeAndPosition.x = cfloats[0];
      sizeAndPosition.y = cfloats[1];
    }
    sizeAndPosition.widthFactor = resultingMaxDim;

    return sizeAndPosition;
  }

  /**
   * Takes the floating image's stored centre and width ratio as they are, with no crop or aspect
   * adjustment.
   */
  protected SizeAndPosition getFloatingPosition(
      DirectorContext directorContext, int index) {
    Image image = directorContext.getCollage().getFloatingImages().get(index);
    SizeAndPosition sizeAndPosition = new SizeAndPosition();
    sizeAndPosition.widthFactor = image.getWidthRatio();
    sizeAndPosition.x = image.getCenterXRatio();
    sizeAndPosition.y = image.getCenterYRatio();
    return sizeAndPosition;
  }


  /**
   * factor is the renderer's content scale times 1 minus the area shrink factor, and canvasShift
   * centres the scaled canvas, so factor 0.8 gives a shift of 0.1. The width factor is the hole
   * width scaled by factor and by the hole scale for the margin.
   */
  protected SizeAndPosition getHoleBasePosition(DirectorContext directorContext, int i) {
    SizeAndPosition sizeAndPosition = new SizeAndPosition();
    Collage collage = directorContext.getCollage();
    Background background = collage.getBackground();
    float shrinkFactor = collage.getAreaShrinkFactor();
    float borderSize = collage.getMarginFactor();

    float baseCanvasFactor = renderer.getContentScale(background, directorContext.getShapeProvider(),
        directorContext.getFrameProvider());
    float canvasGrowFactor = 1f - shrinkFactor;
    float factor = baseCanvasFactor * canvasGrowFactor;

    float canvasShift = ((1f - factor)/2f);
    Hole hole = directorContext.getLayoutFor(collage).getHoles().get(i);

    float holeBorderFactor = CollageRenderer.getHoleScale(hole, borderSize);

    sizeAndPosition.widthFactor = hole.getWidth() * factor * holeBorderFactor;

    sizeAndPosition.x = hole.getAdjustedCenterX(factor) + canvasShift;
    sizeAndPosition.y = hole.getAdjustedCenterY(factor) + canvasShift;

    return sizeAndPosition;
  }

  /**
   * Starts from the hole's centre as in getHoleBasePosition and adds the image's offset inside the
   * hole. That offset is (0.5 - centre ratio) times the hole width, with the vertical part divided
   * by the aspect ratio, then rotated by the image rotation and scaled by its width ratio. For a
   * hole width of 0.4, centre x 0.6 and no rotation or scaling, the x offset is -0.04. Both lists
   * must contain index.
   */
  protected SizeAndPosition getHolePlacement(
      DirectorContext directorContext, int index, BitmapProvider bitmapProvider) {
    SizeAndPosition sizeAndPosition = new SizeAndPosition();
    Collage collage = directorContext.getCollage();
    Background background = collage.getBackground();
    float shrinkFactor = collage.getAreaShrinkFactor();
    float borderSize = collage.getMarginFactor();

    float baseCanvasFactor = renderer.getContentScale(background, directorContext.getShapeProvider(),
        directorContext.getFrameProvider());
    float canvasGrowFactor = 1f - shrinkFactor;
    float factor = baseCanvasFactor * canvasGrowFactor;

    float canvasShift = ((1f - factor)/2f);
    Hole hole = directorContext.getLayoutFor(collage).getHoles().get(index);
    Image image = collage.getImagesInHoles().get(index);

    float aspectRatio = bitmapProvider.getWidthToHeightRatio(directorContext.getContext());

    // collage coords
    float tx = hole.getAdjustedCenterX(factor) + canvasShift;
    float ty = hole.getAdjustedCenterY(factor) + canvasShift;

    float holeBorderFactor = CollageRenderer.getHoleScale(hole, borderSize);

    float holeWidth = hole.getWidth() * holeBorderFactor * factor;
    // The height uses the width too; the image's proportions enter through the aspect ratio below.
    float holeHeight = holeWidth;

    float imageOffsetX = (0.5f - image.getCenterXRatio());
    float imageOffsetY = (0.5f - image.getCenterYRatio());

    // scale the offsets by the hole size; the vertical one also by the image aspect ratio
    imageOffsetX = holeWidth * imageOffsetX;
    imageOffsetY = holeHeight * imageOffsetY / aspectRatio;

    matrix.reset();
    matrix.postRotate(image.getRotate());
    matrix.postScale(image.getWidthRatio(), image.getWidthRatio());

    float[] imageOffsetFloats = new float[]{imageOffsetX, imageOffsetY};
    matrix.mapPoints(imageOffsetFloats);

    imageOffsetX = imageOffsetFloats[0];
    imageOffsetY = imageOffsetFloats[1];

    // real image coords
    tx = tx + imageOffsetX;
    ty = ty + imageOffsetY;

    sizeAndPosition.x = tx;
    sizeAndPosition.y = ty;
    // The hole's base width times the image's width ratio.
    sizeAndPosition.widthFactor = image.getWidthRatio() * factor * hole.getWidth() * holeBorderFactor;
    return sizeAndPosition;
  }

  /**
   * Same centring rule as getFloatingPlacement, but driven by the stored centre ratios of an image
   * in a hole rather than a crop.
   */
  protected SizeAndPosition getImageInHolePlacement(
      DirectorContext directorContext, int index, BitmapProvider bitmapProvider, float widthFactor) {
    SizeAndPosition sizeAndPosition = new SizeAndPosition();
    Image image = directorContext.getCollage().getImagesInHoles().get(index);
    float aspectRatio = bitmapProvider.getWidthToHeightRatio(directorContext.getContext());
    float maxDim = MathF.max(1f, aspectRatio);
    float resultingMaxDim = maxDim * widthFactor;
    float cx0 = image.getCenterXRatio();
    float cy0 = image.getCenterYRatio();

    float cx1 = 0.5f;
    float cy1 = 0.5f;

    if (aspectRatio > 1f) {
      if (cx0 > 0.6f) {
        cx1 = 0.5f - ((aspectRatio - 1f)/2f);
      } else if (cx0 < 0.4f) {
        cx1 = 0.5f + ((aspectRatio - 1f)/2f);
      }
    }

    if (aspectRatio < 1f) {
      float invAspectRatio = 1f/aspectRatio;
      if (cy0 > 0.6f) {
        cy1 = 0.5f - ((invAspectRatio - 1f)/2f);
      } else if (cy0 < 0.4f) {
        cy1 = 0.5f + ((invAspectRatio - 1f)/2f);
      }
    }

    if (image.getNaturalRotate() == 0) {
      sizeAndPosition.x = cx1;
      sizeAndPosition.y = cy1;
    } else {
      float[] cfloats = new float[]{cx1, cy1};
      matrix.reset();
      matrix.postTranslate(-0.5f, -0.5f);
      matrix.postRotate(image.getNaturalRotate());
      matrix.postTranslate(0.5f, 0.5f);
      matrix.mapPoints(cfloats);

      sizeAndPosition.x = cfloats[0];
      sizeAndPosition.y = cfloats[1];
    }
    sizeAndPosition.widthFactor = resultingMaxDim;
    return sizeAndPosition;
  }

  /**
   * Fits the usable beat times to changeCount entries: too few are subdivided and too many are
   * thinned from the end backwards.
   */
  protected List<Integer> getSpacedTimes(DirectorContext directorContext, int changeCount) {
    List<Integer> times = new ArrayList<>();

    // Only times at least 500 below getDurationMillis() are used.
    int maxAllowedTime = directorContext.getDurationMillis() - 500;
    for (int t : directorContext.getBeatTimes()) {
      if (t <= maxAllowedTime) {
        times.add(t);
      }
    }

    int timesSize = times.size();

    // With fewer than 2 usable times, the list is replaced by even times. For
    // example, a limit of 10000 with changeCount 4 gives a step of 2000 and adds 2000, 4000, 6000
    // and 8000.
    if (timesSize < 2) {
      //if there are less than 2 times, just compute even spacing
      times.clear();
      int timeToUse = maxAllowedTime / (changeCount + 1);
      int t = 0;
      for (int i = 0; i < changeCount; i++) {
        t += timeToUse;
        times.add(t);
      }
      return times;
    }

    // Each gap is split into steps equal parts, where steps is the smallest value of at least 2
    // with gaps * steps + 1 >= changeCount. For {0, 1000, 2000} and 6 changes, steps is 3, giving
    // 0, 333, 666, 1000, 1333, 1666, 2000; the next block removes the surplus.
    if (times.size() < changeCount) {
      // need to add some times
      int stepsBetweenConsts = times.size() - 1;

      int steps = 2;
      while (stepsBetweenConsts * steps + 1 < changeCount) {
        steps++;
      }
      List<Integer> newTimes = new ArrayList<>();
      int lastTime = times.get(0);

      newTimes.add(lastTime);
      for (int i = 1; i < times.size(); i++) {
        int time = times.get(i);
        int timeDiff = time - lastTime;
        for (int s = 1; s <= steps; s++) {
          newTimes.add(lastTime + s * timeDiff/steps);
        }
        lastTime = time;
      }
      times = newTimes;
    }

    // Picks backwards from the last time, keeping it, skipping maxSeparation - 1 entries after
    // each pick and recomputing the separation from what is left. For 1000 to 8000 in steps of
    // 1000 with 4 changes it keeps 2000, 4000, 6000 and 8000; the seven times above with 6 changes
    // lose 0.
    if (times.size() > changeCount) {
      // need to remove some times
      List<Integer> newTimes = new ArrayList<>();
      int idx = times.size() - 1;
      int maxSeparation = times.size()/changeCount;
      SKIP: while (true) {
        int skip = maxSeparation - 1;
        while (newTimes.size() < changeCount && idx >= 0) {
          // Inserting at the front keeps the result in ascending order.
          newTimes.add(0, times.get(idx));
          int needed = changeCount - newTimes.size();
          idx--;
          if (needed > 0) {
            for (int n = 0; n < skip; n++) {
              idx--;
            }
          }
          if (needed > 1) {
            maxSeparation = (idx + 1) / needed;
            continue SKIP;
          }
        }
        break;
      }
      times = newTimes;
    }

    return times;
  }

  /**
   * Null entries are skipped, so callers can pass an absent border path.
   */
  protected void moveObjectsFromTo(float fromX, float fromY, float toX, float toY, MovieObject ... objects) {
    for (MovieObject o : objects) {
      if (o != null) {
        o.animatePosition(fromX, fromY, toX, toY);
      }
    }
  }

  /**
   * Holds a fixed position by giving it as both start and end.
   */
  protected void moveObjectsTo(float toX, float toY, MovieObject ... objects) {
    moveObjectsFromTo(toX, toY, toX, toY, objects);
  }

  protected void rotateAllObjects(float toDegrees, MovieObject ... objects) {
    rotateObjects(toDegrees, toDegrees, objects);
  }

  protected void rotateObjects(float fromDegrees, float toDegrees, MovieObject ... objects) {
    for (MovieObject o : objects) {
      if (o != null) {
        o.animateRotation(fromDegrees, toDegrees);
      }
    }
  }

  protected void scaleObjects(float fromWidthFactor, float toWidthfactor, MovieObject ... objects) {
    for (MovieObject o : objects) {
      if (o != null) {
        o.animateScale(fromWidthFactor, toWidthfactor);
      }
    }
  }

  protected void scaleUniformly(float widthFactor, MovieObject ... objects) {
    scaleObjects(widthFactor, widthFactor, objects);
  }

  /**
   * Returns the placement for the source so that the target lands at (toX, toY) with width
   * toWidthfactor while the two keep their relative layout. The source-to-target offset is rotated
   * by the natural rotation minus the image rotation and scaled by toWidthfactor over the target
   * width. With no rotation, source (0.5, 0.5, width 1), target (0.6, 0.5, 0.2) and destination
   * (0.5, 0.5, 0.4) give factor 2, width 2 and x 0.3.
   */
  protected SizeAndPosition transformPosition(SizeAndPosition srcSizeAndPosition, SizeAndPosition targetSizeAndPosition,
      Image image, float toX, float toY, float toWidthfactor) {
    SizeAndPosition sizeAndPosition = new SizeAndPosition();
    float visualDeltaX = targetSizeAndPosition.x - srcSizeAndPosition.x;
    float visualDeltaY = targetSizeAndPosition.y - srcSizeAndPosition.y;

    matrix.reset();
    matrix.postRotate(image.getNaturalRotate() - image.getRotate());

    float[] imageOffsetFloats = new float[]{visualDeltaX, visualDeltaY};
    matrix.mapPoints(imageOffsetFloats);

    float factor = toWidthfactor/targetSizeAndPosition.getWidthFactor();
    sizeAndPosition.widthFactor = srcSizeAndPosition.widthFactor * factor;
    sizeAndPosition.x = toX - factor * imageOffsetFloats[0];
    sizeAndPosition.y = toY - factor * imageOffsetFloats[1];

    return sizeAndPosition;
  }

  /**
   * nextFloat is in [0, 1), so the index is 0 to 8. The context's seeded Random makes the choice
   * repeat for the same inputs, as long as calls come in the same order.
   */
  protected SmallMoveEffect pickSmallMoveEffect(DirectorContext directorContext) {
    float rv = directorContext.getRandom().nextFloat();
    return smallMoveEffects[(int)(rv * smallMoveEffects.length)];
  }
}
