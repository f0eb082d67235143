/*
 * Runs the interactive collage editor canvas: images placed in the holes of a layout, floating
 * images over a background, and an optional frame on top. onDraw paints everything inside a square
 * collageRect. Taps are resolved through a quarter-size color map in which each hole and floating
 * image has its own palette color. Gestures from MoveScaleRotateGestureDetector move, scale or
 * rotate the selected image, or drag a resize handle. Edits push snapshots onto an undo list.
 * Image bitmaps are rendered by CollageRenderer, either on the calling thread or on a single
 * worker thread that posts invalidations back.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Colors;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.ImageAspectRatioCache;
import com.ixneren.common.android.ImageFaceInfoCache;
import com.ixneren.common.android.MoveScaleRotateGestureDetector;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.android.bitmaps.BitmapMemoryCache;
import com.ixneren.common.android.collagemaker.CollageRenderer;
import com.ixneren.common.android.collagemaker.ImageLoader;
import com.ixneren.common.android.collagemaker.model.Background;
import com.ixneren.common.android.collagemaker.model.BackgroundShape;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Frame;
import com.ixneren.common.android.collagemaker.model.Hole;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.collagemaker.model.StickerProvider;
import com.ixneren.common.android.media.model.Crop;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.BitmapProvider;
import com.ixneren.common.android.video.LazyMemoryBitmapProvider;
import com.ixneren.common.math.Point2F;
import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own gesture listener: onGestureChanged starts a drag or handle drag, and
 * onGestureEnded applies the gesture's totals to the selected image or layout.
 */
public class EditorView extends View implements MoveScaleRotateGestureDetector.OnGestureListener {

  // Distinct colors used to paint the hit-test map; black marks empty areas.
  private static final int[] PALETTE = new int[128];

  static {
    // Six channel levels give 6^3 = 216 combinations, 215 without black; the loops stop once the
    // 128 slots are filled.
    int[] values = new int[] { 0x00, 0xff, 0xcc, 0x66, 0x33, 0x99 };

    int idx = 0;
    // Red varies slowest and blue fastest, so the first entry is 0xFF0000FF (i=0, j=0, k=1).
    outer: for (int i = 0; i < values.length; i++) {
      for (int j = 0; j < values.length; j++) {
        for (int k = 0; k < values.length; k++) {
          // Pure black is skipped because renderColorMap uses black as the background of the hit
          // map.
          if (i == 0 && j == 0 && k == 0) {
            continue;
          }

          // Neighboring levels differ by at least 0x33, so the per-channel tolerance of 8 in
          // pickHoleByColor never matches the wrong entry.
          PALETTE[idx] = 0xff000000 | (values[i] << 16) | (values[j] << 8) | values[k];

          // The labeled break leaves all three loops as soon as the last slot is written.
          if (++idx >= PALETTE.length)
            break outer;
        }
      }
    }
  }

  /**
   * Hole i of this layout holds holeImages.get(i); the two lists are indexed in parallel.
   */
  private Layout layout;
  private Textures textures;
  private StickerProvider stickers;
  private Frames frames;
  private BackgroundShapes backgroundShapes = new BackgroundShapes();

  private CollageRenderer collageRenderer = new CollageRenderer();
  private Rect collageRect = new Rect();
  private Bitmap backgroundBitmap = null;
  private Bitmap frameBitmap = null;
  private Background background = null;

  /**
   * Index i matches layout hole i; swapping or restoring reorders this list, not the layout.
   */
  private List<ImageInfo> holeImages = new ArrayList<ImageInfo>();
  /**
   * Kept sorted by layer through sortFloatingImages; list order is both the draw order and the
   * color-map order.
   */
  private List<ImageInfo> floatingImages = new ArrayList<ImageInfo>();

  /**
   * Draws into previewBitmap, the hit map that pickHoleByColor samples.
   */
  private Canvas previewCanvas;

  /**
   * Square hit map a quarter of the collage size, rebuilt in onDraw whenever needsRedraw is set.
   */
  private Bitmap previewBitmap;

  /**
   * Fraction of the hole area taken away; hole geometry is scaled by contentScale * (1 -
   * areaShrinkFactor) throughout.
   */
  private float areaShrinkFactor = 0f;
  private float roundCornerFactor = 0f;
  private float marginFactor = 0f;
  private float borderWidthRatio;
  private int borderColor;
  private String soundId = null;
  private String animationId = null;
  private boolean fromTemplate;

  /**
   * Scratch matrix shared by drawing and hit-map code; every user resets it first.
   */
  private Matrix matrix = new Matrix();
  private Paint imagePaint = new Paint();

  private Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private CombinedPathEffect combinedPathEffect = new CombinedPathEffect();
  private DashPathEffect[] dashEffects = new DashPathEffect[4];
  private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private Paint bitmapPaint = new Paint();

  /**
   * Touch-down point relative to collageRect; touchDownX becomes -1 for a touch outside it, which
   * the hit test treats as empty.
   */
  private float touchDownX;
  private float touchDownY;
  /**
   * Set on the first non-identity gesture change and cleared on the next up or down.
   */
  private boolean dragging;
  /**
   * Current animated center of the round selection button; onTouchEvent tests taps against it.
   */
  private float animCenterX;
  private float animCenterY;

  private int accentColor;
  private int highlightColor;
  private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Doubles as the button's scale and its visibility: 0 hides it and 1 is full size.
   */
  private float animAlpha = 0f;
  private float animStartScale;
  private float animEndScale;
  private float animStartX;
  private float animEndX;
  private float animStartY;
  private float animEndY;
  private boolean circleHighlighted = false;
  /**
   * Zero means no button animation is running.
   */
  private long animStartTime = 0;
  private Interpolator interpolator = new AccelerateDecelerateInterpolator();
  private float handleSize;
  private EditorActivity editorActivity;
  /**
   * While set, touches go to the default handler; touchIgnored extends the ignoring to the rest of
   * a touch that began while it was set.
   */
  private boolean ignoreTouchEvents = false;
  private boolean touchIgnored = false;
  private Paint fillPaint = new Paint();
  /**
   * Marks the hit map as stale; onDraw re-renders it and clears the flag.
   */
  private boolean needsRedraw = true;
  private Path holePath = new Path();
  /**
   * Results of the last hit test; -1 means nothing at that point.
   */
  private int hoveredHoleIndex = -1;
  private int hoveredFloatingIndex = -1;
  /**
   * Selected hole and selected floating image; at most one of the two is >= 0 once a selection is
   * made.
   */
  private int selectedHoleIndex_ = -1;
  private int selectedFloatingIndex = -1;
  /**
   * Outline of the selected item in view coordinates, drawn with the animated dash effect.
   */
  private Path selectionOutlinePath = new Path();
  private Path borderPath = new Path();
  private MoveScaleRotateGestureDetector gestureDetector;
  /**
   * Snapshots; the current state is undoStates.get(undoPosition - 1) and entries after it are redo
   * steps.
   */
  private List<UndoState> undoStates = new ArrayList<UndoState>();
  private int undoPosition = 0;
  /**
   * Snapshot current at the last markSaved, compared by identity in hasUnsavedChanges.
   */
  private UndoState savedUndoState = null;
  /**
   * One worker thread, so background loads run one at a time in submission order.
   */
  private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
  private boolean swapMode = false;
  private Sounds sounds;
  private Layouts layouts = new Layouts();
  /**
   * Screen density; bitmaps are rendered at collage size times this value and drawn scaled back by
   * its inverse.
   */
  private float scale = 1f;
  private OnUndoStackSateChangeListener undoListener = null;
  /**
   * Slots 0 to 3 are the left, top, right and bottom edge handles of the selected hole; null means
   * no handle on that edge.
   */
  private LayoutHandle[] layoutHandles = new LayoutHandle[4];
  private int draggedHandleIndex = -1;
  private Paint handleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float handleTouchRadius;
  /**
   * Translate value already consumed by dragLayoutHandle, so each call applies only the new
   * movement.
   */
  private float dragStart;
  private Path handlePath = new Path();
  private RectF handleRect = new RectF();
  private Bitmap iconBitmap;
  /**
   * Cache handed to CollageRenderer for hole bitmaps, sized by the 0.05 memory fraction.
   */
  private BitmapMemoryCache bitmapCache = BitmapMemoryCache.forMemoryFraction(0.05000000074505806);

  public EditorView(Context context, AttributeSet attr) {
    super(context, attr);
    init(context);
  }

  /**
   * The context must be an EditorActivity; the cast throws ClassCastException otherwise.
   */
  private void init(Context context) {
    gestureDetector = new MoveScaleRotateGestureDetector(context, this);
    // An idle worker thread ends after a second, so a view that is gone keeps no thread alive.
    executor.allowCoreThreadTimeOut(true);
    editorActivity = (EditorActivity) context;
    stickers = new Stickers();
    frames = new Frames(context);
    textures = new Textures(context);
    sounds = new Sounds(context);
    fillPaint.setStyle(Paint.Style.FILL);
    bitmapPaint.setFilterBitmap(true);

    Resources r = getResources();
    accentColor = r.getColor(R.color.a);
    highlightColor = Colors.highlight(accentColor);
    handleSize = UnitsHelper.dpToPixels(context, 24);
    iconBitmap = android.graphics.BitmapFactory.decodeResource(r, R.drawable.s);
    circlePaint.setStyle(Paint.Style.FILL);

    // Alpha 180 of 255 draws the image being dragged in a hole as partly transparent.
    imagePaint.setAlpha(180);
    selectionPaint.setStyle(Paint.Style.STROKE);
    selectionPaint.setStrokeWidth(UnitsHelper.dpToPixels(context, 1.5f));
    selectionPaint.setColor(0xFFFFFFFF);
    unselectedPaint.setStyle(Paint.Style.STROKE);
    unselectedPaint.setStrokeWidth(UnitsHelper.dpToPixels(context, 1.5f));
    unselectedPaint.setColor(0xFF888888);
    // The four dash patterns built from 4 dp are cycled by redrawRunnable to animate the selection
    // outline.
    float pps = UnitsHelper.dpToPixels(context, 4);
    dashEffects[0] = new DashPathEffect(new float[] { pps, pps }, 0);
    dashEffects[1] = new DashPathEffect(new float[] { 0, .5f * pps, pps, .5f * pps }, 0);
    dashEffects[2] = new DashPathEffect(new float[] { 0, pps, pps, 0 }, 0);
    dashEffects[3] = new DashPathEffect(new float[] { .5f * pps, pps, .5f * pps, 0 }, 0);

    // Starts on the first pattern; redrawRunnable swaps it every 200 ms while something is
    // selected.
    combinedPathEffect.setDashEffect(dashEffects[0]);

    handleTouchRadius = UnitsHelper.dpToPixels(context, 24);
    handleFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    handleFillPaint.setStrokeWidth(UnitsHelper.dpToPixels(context, 1));
    handleFillPaint.setColor(0xFFFFFFFF);
    handleStrokePaint.setStyle(Paint.Style.STROKE);
    handleStrokePaint.setStrokeWidth(UnitsHelper.dpToPixels(context, 2));
    handleStrokePaint.setColor(0x80000000);

    // Read once here; hole and floating bitmaps are sized by it and onDraw divides by it when
    // drawing them.
    scale = AndroidUtil.getDensity(context);
  }

  /**
   * Without an undo state, changes under 0.001 are dropped, so dragging a slider does not redraw
   * needlessly; with one, the value is always applied and recorded.
   */
  void setAreaShrinkFactor(float areaShrinkFactor, boolean addUndoState) {
    if (!addUndoState && Math.abs(areaShrinkFactor - this.areaShrinkFactor) < 0.001f) return;

    this.areaShrinkFactor = areaShrinkFactor;
    needsRedraw = true;
    invalidate();
    if (addUndoState)
      pushUndoState();
  }

  /**
   * Applies the same rounding to every hole image and every photo floating image, since their
   * bitmaps have the corners baked in.
   */
  void setRoundCornerFactor(float roundCornerFactor, boolean addUndoState) {
    if (!addUndoState && Math.abs(roundCornerFactor - this.roundCornerFactor) < 0.001f) return;

    this.roundCornerFactor = roundCornerFactor;

    for (int i = 0; i < holeImages.size(); i++) {
      // Clearing the per-image override lets the new global factor take effect when the bitmap is
      // re-rendered.
      holeImages.get(i).image.setRoundCornerFactor(null);
      loadHoleImage(i, false);
    }
    for (ImageInfo imageInfo : floatingImages) {
      Image image = imageInfo.image;
      if (image.getType() == Image.TYPE_PHOTO) {
        image.setRoundCornerFactor(null);
        loadFloatingImage(imageInfo, false);
      }
    }
    invalidate();
    if (addUndoState)
      pushUndoState();
  }

  /**
   * Floating photo images are not reloaded because onDraw strokes their border live from
   * borderWidthRatio; only hole bitmaps have it baked in.
   */
  void setBorderWidthRatio(float borderWidthRatio, boolean addUndoState) {
    this.borderWidthRatio = borderWidthRatio;

    for (int i = 0; i < holeImages.size(); i++) {
      // A null override makes the image follow the global ratio set above.
      holeImages.get(i).image.setBorderWidthRatio(null);
      loadHoleImage(i, false);
    }
    for (ImageInfo imageInfo : floatingImages) {
      Image image = imageInfo.image;
      if (image.getType() == Image.TYPE_PHOTO) {
        image.setBorderWidthRatio(null);
      }
    }
    invalidate();
    if (addUndoState)
      pushUndoState();
  }

  /**
   * As with the width, only hole bitmaps are re-rendered; floating borders pick up the color at
   * draw time.
   */
  void setBorderColor(int borderColor, boolean addUndoState) {
    this.borderColor = borderColor;

    for (int i = 0; i < holeImages.size(); i++) {
      holeImages.get(i).image.setBorderColor(null);
      loadHoleImage(i, false);
    }
    for (ImageInfo imageInfo : floatingImages) {
      Image image = imageInfo.image;
      if (image.getType() == Image.TYPE_PHOTO) {
        image.setBorderColor(null);
      }
    }
    invalidate();
    if (addUndoState)
      pushUndoState();
  }

  /**
   * textureId must be non-null, since equals is called on it.
   */
  void setBackgroundTexture(String textureId, boolean addUndoState) {
    if (textureId.equals(this.background.getTextureId())) return;

    background.setTexture(textureId);
    // A null background bitmap makes onDraw rebuild it from the updated Background.
    this.backgroundBitmap = null;
    invalidate();
    if (addUndoState)
      pushUndoState();
  }

  /**
   * Skips the change only when the background is already this plain color with no texture or
   * image.
   */
  void setBackgroundColor(int color, boolean addUndoState) {
    if (background.getTextureId() == null && background.getImage() == null
        && background.getColor() == color) return;

    background.setColor(color);
    this.backgroundBitmap = null;
    invalidate();
    if (addUndoState)
      pushUndoState();
  }

  /**
   * Frames and shapes are compared by id, with null meaning none; the method returns early when
   * neither differs.
   */
  void setShapeAndFrame(BackgroundShape shape, Frame frame, boolean addUndoState) {
    boolean frameEquals = (frame == null && background.getFrameId() == null)
        || (frame != null && frame.getId().equals(background.getFrameId()));
    boolean shapeEquals = (shape == null && background.getShapeId() == null)
        || (shape != null && shape.getId().equals(background.getShapeId()));

    if (frameEquals && shapeEquals) return;

    // The content scale before the change, used later to keep floating images in place relative to
    // the content area.
    float oldMargin = collageRenderer.getContentScale(background, backgroundShapes, frames);
    background.setShapeId(shape == null ? null : shape.getId());
    background.setFrameId(frame == null ? null : frame.getId());
    this.backgroundBitmap = null;
    if (!frameEquals) {
      frameBitmap = null;
    }
    // A new frame resets the shrink, while a new shape sets it from its area factor; when both
    // change, the shape's value wins because it is applied second.
    if (!frameEquals && frame != null) {
      areaShrinkFactor = 0;
    }

    if (!shapeEquals && shape != null) {
      areaShrinkFactor = 1 - shape.getAreaFactor();
    }

    // Hole bitmaps depend on the shape and frame ids, so each hole is queued again.
    for (int i = 0; i < holeImages.size(); i++) {
      loadHoleImage(i, false);
    }

    float newMargin = collageRenderer.getContentScale(background, backgroundShapes, frames);
    needsRedraw = true;

    // Example: oldMargin 1 and newMargin 0.8 give offsets 0 and 0.1; an image centered at 0 moves
    // to 0.1, one at 0.5 stays, and each width ratio becomes 0.8 of its value.
    if (oldMargin != newMargin) {
      for (ImageInfo imageInfo : floatingImages) {
        Image image = imageInfo.image;
        image.setWidthRatio(image.getWidthRatio() * newMargin / oldMargin, false);

        float oldOffset = (1 - oldMargin) / 2;
        float newOffset = (1 - newMargin) / 2;

        float newCenterX = Range2F.map(oldOffset, 1 - oldOffset, imageInfo.image.getCenterXRatio(),
            newOffset, 1 - newOffset);
        float newCenterY = Range2F.map(oldOffset, 1 - oldOffset, imageInfo.image.getCenterYRatio(),
            newOffset, 1 - newOffset);

        imageInfo.image.setCenterXRatio(newCenterX);
        imageInfo.image.setCenterYRatio(newCenterY);
        loadFloatingImage(imageInfo, false);
      }
    }

    invalidate();
    if (addUndoState)
      pushUndoState();
  }

  /**
   * Null-aware equality: no undo state is pushed unless the id really changes, including changes
   * to or from null.
   */
  void setSoundId(String soundId, boolean addUndoState) {
    if (this.soundId == null && soundId == null) return;

    if (this.soundId != null && this.soundId.equals(soundId)) return;

    this.soundId = soundId;
    if (addUndoState)
      pushUndoState();
  }

  void setAnimationId(String animId, boolean addUndoState) {
    if (this.animationId == null && animId == null) return;

    if (this.animationId != null && this.animationId.equals(animId)) return;

    this.animationId = animId;
    if (addUndoState)
      pushUndoState();
  }

  /**
   * Same small-change rule as setAreaShrinkFactor.
   */
  void setMarginFactor(float marginFactor, boolean addUndoState) {
    if (!addUndoState && Math.abs(marginFactor - this.marginFactor) < 0.001f) return;

    this.marginFactor = marginFactor;
    invalidate();
    if (addUndoState)
      pushUndoState();
  }

  /**
   * Replaces all editor state with the collage's values; the Image objects themselves are wrapped,
   * not copied.
   */
  void setCollage(Collage collage, boolean clearUndoStates) {
    this.background = collage.getBackground();

    layout = layouts.getLayoutOf(collage);

    this.soundId = collage.getSoundId();
    this.animationId = collage.getAnimationId();
    this.marginFactor = collage.getMarginFactor();
    this.areaShrinkFactor = collage.getAreaShrinkFactor();
    this.roundCornerFactor = collage.getRoundCornerFactor();
    this.borderWidthRatio = collage.getBorderWidthRatio();
    this.borderColor = collage.getBorderColor();
    this.fromTemplate = collage.isFromTemplate();

    holeImages.clear();
    for (int i = 0; i < collage.getImagesInHoles().size(); i++) {
      Image image = collage.getImagesInHoles().get(i);
      ImageInfo imageInfo = new ImageInfo(image);
      holeImages.add(imageInfo);
      // Before layout the width is 0; onSizeChanged then sees a new size and queues loads for
      // every image.
      if (getWidth() > 0) {
        loadHoleImage(i, true);
      }
    }

    floatingImages.clear();
    for (Image image : collage.getFloatingImages()) {
      ImageInfo imageInfo = new ImageInfo(image);
      floatingImages.add(imageInfo);
      if (getWidth() > 0) {
        loadFloatingImage(imageInfo, true);
      }
    }

    // Layer order must hold before the first draw and the first hit-map render.
    sortFloatingImages();

    needsRedraw = true;
    backgroundBitmap = null;
    frameBitmap = null;
    // With clearUndoStates false the history is kept and the loaded collage becomes a new state
    // after it.
    if (clearUndoStates)
      undoStates.clear();
    clearSelection();
    pushUndoState();
    invalidate();
  }

  /**
   * Layouts are compared by reference, so an equal but distinct layout is still applied.
   */
  void setCollageLayout(Layout layout) {
    if (layout == this.layout)
      return;

    Layout prevLayout = this.layout;
    this.layout = layout;
    this.backgroundBitmap = null;

    // A layout without holes turns every hole image into a floating image with a random center in
    // 0.2-0.8, width ratio 0.3-0.6 and rotation within 45 degrees of its natural rotation.
    if (this.layout.getHoles().isEmpty()) {
      for (ImageInfo imageInfo : holeImages) {
        Image image = imageInfo.image;
        image.setCenterXRatio(Range2F.map(0, 1, (float) Math.random(), 0.2f, 0.8f));
        image.setCenterYRatio(Range2F.map(0, 1, (float) Math.random(), 0.2f, 0.8f));
        image.setWidthRatio(Range2F.map(0, 1, (float) Math.random(), 0.3f, 0.6f), false);
        float nr = image.getNaturalRotate();
        image.setRotate(Range2F.map(0, 1, (float) Math.random(), nr - 45, nr + 45));
        floatingImages.add(imageInfo);
        loadFloatingImage(imageInfo, true);
      }
      sortFloatingImages();
      holeImages.clear();
    }

    // Moving from a hole-less layout, photo floating images fill the new holes in list order,
    // centered, at natural rotation and with width ratio 0 so they cover their hole.
    if (prevLayout.getHoles().isEmpty() && !this.layout.getHoles().isEmpty()) {
      for (ImageInfo imageInfo : floatingImages) {
        Image image = imageInfo.image;
        if (image.getType() != Image.TYPE_PHOTO) {
          continue;
        }
        image.setRotate(image.getNaturalRotate());
        image.setCenterXRatio(0.5f);
        image.setCenterYRatio(0.5f);

        imageInfo.image.setWidthRatio(0, false);

        holeImages.add(imageInfo);
        loadHoleImage(holeImages.size() - 1, true);

        // Once every hole is filled, the remaining floating images stay floating.
        if (holeImages.size() == this.layout.getHoles().size())
          break;
      }
      // removeAll matches by identity here, since ImageInfo does not override equals.
      floatingImages.removeAll(holeImages);
    } else {
      // Otherwise image i moves from old hole i to new hole i.
      for (int i = 0; i < holeImages.size(); i++) {
        ImageInfo imageInfo = holeImages.get(i);
        Hole prevHole = prevLayout.getHoles().get(i);
        Hole newHole = this.layout.getHoles().get(i);

        Image image = imageInfo.image;
        if (image.isWidthRatioManual()) {
          // Keeps the absolute width: ratio 1.2 in a hole 0.5 wide becomes 2.4 in a hole 0.25
          // wide, 0.6 of the content width either way.
          image.setWidthRatio(image.getWidthRatio() * prevHole.getWidth() / newHole.getWidth(),
              true);
        } else {
          image.setWidthRatio(0, false);
        }

        // Only images the user has not moved are re-centered, using face data for the new hole's
        // aspect ratio.
        if (!image.wasMovedManually()) {
          String path = image.getPath();
          image.autoRepositionImage(CollageRenderer.getFaceAwareCenter(
              ImageFaceInfoCache.get(path),
              path, newHole.getWidth() / newHole.getHeight()));
        }

        loadHoleImage(i, true);
      }
    }

    clearSelection();
    needsRedraw = true;
    invalidate();
    pushUndoState();
  }

  /**
   * Passing -1 clears the floating selection; either way any hole selection is dropped.
   */
  private void selectFloatingImage(int index) {
    selectedFloatingIndex = index;
    draggedHole = null;
    selectedHoleIndex_ = -1;
    combinedPathEffect.setCornerEffect(null);
    if (selectedFloatingIndex >= 0) {
      // Removing and re-adding before the stable sort puts the selected image last among images of
      // the same layer, so it draws on top of them.
      ImageInfo imageInfo = floatingImages.remove(selectedFloatingIndex);
      Image image = imageInfo.image;
      floatingImages.add(imageInfo);
      sortFloatingImages();
      needsRedraw = true;
      selectedFloatingIndex = floatingImages.indexOf(imageInfo);

      // draggedBitmap is the same object as the image's bitmap, not a copy.
      draggedBitmap = imageInfo.bitmap;
      if (draggedBitmap != null) {
        updateSelectionRect(image, draggedBitmap);
        // View pixels per bitmap pixel: width ratio 0.5 on an 800 px collage with a 1600 px bitmap
        // gives 0.25.
        imageScale = image.getWidthRatio() * collageRect.width() / draggedBitmap.getWidth();
        imageRotation = image.getRotate();
        // For floating images the center is kept in view coordinates, unlike hole images, whose
        // center is in bitmap pixels.
        imageCenterX = image.getCenterXRatio() * collageRect.width() + collageRect.left;
        imageCenterY = image.getCenterYRatio() * collageRect.height() + collageRect.top;
      }
    }
  }

  /**
   * Handles exist only for a selected hole; a touch within handleTouchRadius of one starts a
   * handle drag and records every hole sharing that edge.
   */
  private void pickLayoutHandle(float x, float y) {
    draggedHandleIndex = -1;
    if (selectedHoleIndex_ < 0) {
      return;
    }
    for (int i = 0; i < layoutHandles.length; i++) {
      LayoutHandle handle = layoutHandles[i];
      if (handle != null && Point2F.distance(x, y, handle.x, handle.y) <= handleTouchRadius) {
        draggedHandleIndex = i;
        handle.holeIndices = CollageRenderer.findHolesOnEdge(layout.getHoles(), selectedHoleIndex_,
            handle.holeCenterX, handle.holeCenterY);
        // The selection button hides while an edge is dragged.
        animateButtonOut();
        return;
      }
    }
  }

  /**
   * With loadSync the bitmap is rendered once on the calling thread; a background render is queued
   * as well.
   */
  private void loadHoleImage(int holeIndex, boolean loadSync) {
    ImageInfo imageInfo = holeImages.get(holeIndex);
    Hole hole = layout.getHoles().get(holeIndex);
    if (loadSync) {
      imageInfo.bitmap = collageRenderer.createHoleImageBitmap(getContext(), background.getShapeId(),
          background.getFrameId(), imageInfo.image, hole, (int) (collageRect.width() * scale),
          (int) (collageRect.height() * scale), borderWidthRatio, borderColor, roundCornerFactor,
          getDocumentFilesPath(), backgroundShapes, frames, stickers);
    }
    // A new loader is queued unless one for this same hole is still waiting to start, which
    // coalesces repeated requests.
    if (imageInfo.holeLoader == null || imageInfo.holeLoader.started
        || imageInfo.holeLoader.hole != hole) {
      imageInfo.holeLoader =
          new BackgroundHoleImageLoader(getContext(), imageInfo, hole);
      executor.submit(imageInfo.holeLoader);
    }
  }

  /**
   * clearBitmap drops the current bitmap so nothing is drawn until the load ends; otherwise the
   * old bitmap stays on screen meanwhile.
   */
  private void loadFloatingImage(ImageInfo info, boolean clearBitmap) {
    if (clearBitmap) {
      info.bitmap = null;
    }
    executor.submit(new BackgroundFloatingImageLoader(getContext(), info));
  }

  /**
   * Synchronous reloads render on the calling thread; the async hole path still passes loadSync
   * true to loadHoleImage, so it also renders once immediately.
   */
  private void reloadImage(ImageInfo imageInfo, boolean async) {
    if (isFloatingInfo(imageInfo)) {
      if (async) {
        loadFloatingImage(imageInfo, true);
      } else {
        imageInfo.bitmap = collageRenderer.createFloatingImageBitmap(getContext(), imageInfo.image,
            (int) (collageRect.width() * scale), (int) (collageRect.height() * scale),
            roundCornerFactor, getDocumentFilesPath(), stickers);
      }
    } else {
      int holeIndex = holeImages.indexOf(imageInfo);
      // An ImageInfo found in neither list is left unchanged.
      if (holeIndex >= 0) {
        if (async) {
          loadHoleImage(holeIndex, true);
        } else {
          imageInfo.bitmap = collageRenderer.renderHoleImageBitmap(getContext(), background.getShapeId(),
              background.getFrameId(), imageInfo.image, layout.getHoles().get(holeIndex),
              (int) (collageRect.width() * scale), (int) (collageRect.height() * scale),
              borderWidthRatio, borderColor, roundCornerFactor, getDocumentFilesPath(),
              backgroundShapes, frames, stickers, bitmapCache, false);
        }
      }
    }
  }

  /**
   * contains falls back to Object.equals, so this is an identity test.
   */
  private boolean isFloatingInfo(ImageInfo imageInfo) {
    return floatingImages.contains(imageInfo);
  }

  /**
   * Horizontal handles follow the gesture's x translation and vertical ones its y translation;
   * movements of 0.05 px or less since the last step are ignored.
   */
  private void dragLayoutHandle(MoveScaleRotateGestureDetector detector) {
    LayoutHandle handle = layoutHandles[draggedHandleIndex];
    if (handle.horizontal && Math.abs(detector.getTranslateX() - dragStart) > 0.05f
        || !handle.horizontal && Math.abs(detector.getTranslateY() - dragStart) > 0.05f) {
      float holeScale = collageRenderer.getContentScale(background, backgroundShapes, frames)
          * (1 - areaShrinkFactor);
      // Converts pixels to layout units: with w = 600, a 30 px move gives a delta of 0.05.
      float w = collageRect.width() * holeScale;
      float edgeX;
      float edgeY;
      float deltaY;
      float deltaX;
      if (handle.horizontal) {
        edgeX = handle.holeCenterX;
        deltaX = (detector.getTranslateX() - dragStart) / w;
        // Storing the current translate makes the next call apply only the movement after this
        // one.
        dragStart = detector.getTranslateX();
        // -1 marks the axis this handle does not move.
        edgeY = -1;
        deltaY = -1;
      } else {
        edgeY = handle.holeCenterY;
        deltaY = (detector.getTranslateY() - dragStart) / w;
        dragStart = detector.getTranslateY();
        edgeX = -1;
        deltaX = -1;
      }
      // The unused axis holds -1, so this only checks that the moved axis has a nonzero delta.
      if (deltaX != 0 && deltaY != 0) {
        Map<Integer, Hole> changedHoles = new HashMap<Integer, Hole>();
        if (CollageRenderer.resizeHoles(layout.getHoles(), handle.holeIndices, changedHoles, edgeX,
            deltaX, edgeY, deltaY)) {
          // The edit goes into a clone, leaving untouched the Layout object that earlier undo
          // states may still reference.
          layout = layout.clone();
          for (Integer holeIndex : changedHoles.keySet()) {
            int index = holeIndex;
            layout.getHoles().set(index, changedHoles.get(index));
          }
          updateLayoutHandles();
          refreshDraggedHandles(true);
        }
      }
    }
  }

  /**
   * Renders the bitmaps of every hole on the dragged edge on the calling thread and recomputes the
   * selected hole's outline.
   */
  private void refreshDraggedHandles(boolean onThread) {
    Set<Integer> holesInvolved = layoutHandles[draggedHandleIndex].holeIndices;
    for (Integer holeIndex : holesInvolved) {
      Hole hole = layout.getHoles().get(holeIndex);
      ImageInfo info = holeImages.get(holeIndex);
      info.bitmap =
          collageRenderer.renderHoleImageBitmap(getContext(), background.getShapeId(), background.getFrameId(),
              info.image, hole, (int) (collageRect.width() * scale),
              (int) (collageRect.height() * scale), borderWidthRatio, borderColor, roundCornerFactor,
              getDocumentFilesPath(), backgroundShapes, frames, stickers, bitmapCache, onThread);
    }
    collageRenderer.computeHoleOutline(layout.getHoles().get(selectedHoleIndex_), background,
        collageRect.width(), marginFactor, areaShrinkFactor, selectionOutlinePath, collageRect.left,
        collageRect.top, backgroundShapes, frames);
    invalidate();
  }

  /**
   * Builds a unit square, then scales, rotates and translates it; scaling first makes the rotation
   * turn the sized rectangle about its center.
   */
  private void setSelectionTransform(float w, float h, float angle, float centerX, float centerY) {
    selectionOutlinePath.reset();
    selectionOutlinePath.moveTo(-0.5f, -0.5f);
    selectionOutlinePath.lineTo(0.5f, -0.5f);
    selectionOutlinePath.lineTo(0.5f, 0.5f);
    selectionOutlinePath.lineTo(-0.5f, 0.5f);
    selectionOutlinePath.close();
    matrix.reset();
    matrix.postScale(w, h);
    matrix.postRotate(angle);
    matrix.postTranslate(centerX, centerY);
    selectionOutlinePath.transform(matrix);
  }

  /**
   * Coordinates are relative to collageRect; negative values, including the -1 set for outside
   * touches, return -1.
   */
  private int pickHoleByColor(float x, float y) {
    if (x < 0 || y < 0) {
      return -1;
    }
    // Scales into the quarter-size hit map: on an 800 px collage the map is 200 px, so x = 400
    // reads pixel 100.
    int pixelX = (int) (x * previewBitmap.getWidth() / collageRect.width());
    int pixelY = (int) (y * previewBitmap.getHeight() / collageRect.height());

    if (pixelX >= previewBitmap.getWidth() || pixelY >= previewBitmap.getHeight()) {
      return -1;
    }

    // Alpha is masked off; only the color channels identify an item.
    int pixel = previewBitmap.getPixel(pixelX, pixelY) & 0x00FFFFFF;
    int pixelR = (pixel >> 16) & 0x000000FF;
    int pixelG = (pixel >> 8) & 0x000000FF;
    int pixelB = pixel & 0x000000FF;

    // Near-black is the empty background painted first in renderColorMap.
    if (pixelR < 4 && pixelG < 4 && pixelB < 4) return -1;

    // Indices below holeCount are holes; the rest are floating images in list order, matching the
    // order colors are given out.
    int holeCount = holeImages.size();
    int floatingCount = floatingImages.size();

    for (int i = 0; i < holeCount + floatingCount; i++) {
      if (i >= PALETTE.length) return -1;

      int color = PALETTE[i];
      int r = (color >> 16) & 0x000000FF;
      int g = (color >> 8) & 0x000000FF;
      int b = color & 0x000000FF;

      // A tolerance of 8 per channel absorbs small changes from anti-aliased edges.
      if ((Math.abs(pixelR - r) < 8) && (Math.abs(pixelG - g) < 8) && (Math.abs(pixelB - b) < 8)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Splits the combined color index: with 3 holes, index 4 is floating image 1.
   */
  private void hitTestHole(float x, float y) {
    hoveredHoleIndex = -1;
    hoveredFloatingIndex = -1;
    int index = pickHoleByColor(x, y);
    if (index >= 0) {
      if (index < holeImages.size()) {
        hoveredHoleIndex = index;
      } else {
        hoveredFloatingIndex = index - holeImages.size();
      }
    }
  }

  private float getHoleScale(Hole hole) {
    return CollageRenderer.getHoleScale(hole, marginFactor);
  }

  /**
   * Returns the signed scale on each axis; a mirrored image flips x at natural rotations 0 or 180
   * and y at 90 or 270.
   */
  private PointF getMirroredScale(float value, Image image) {
    float scaleY;
    if (image.isMirrored()) {
      if (image.getNaturalRotate() != 90 && image.getNaturalRotate() != 270) {
        scaleY = value;
        value = -1 * value;
      } else {
        scaleY = -1 * value;
      }
    } else {
      scaleY = value;
    }
    return new PointF(value, scaleY);
  }

  /**
   * Turns both the natural and the current rotation by the given degrees.
   */
  private void rotateImage(Image image, int degress) {
    if (degress == 0)
      return;
    if (degress == 0)
      return;

    image.setNaturalRotate(image.getNaturalRotate() + degress);
    image.setRotate(image.getRotate() + degress);

    // Covers quarter turns in either direction: -90 gives 270 % 180 = 90. The width ratio scales
    // by the aspect ratio, so 0.4 with aspect 1.5 becomes 0.6.
    if ((degress + 360) % 180 == 90) {
      float cropRatio = ImageAspectRatioCache.getAspectRatio(image.getPath());
      image.setWidthRatio(image.getWidthRatio() * cropRatio, image.isWidthRatioManual());
    }
  }

  /**
   * During a handle drag only the dragged handle is drawn.
   */
  private void drawHandle(Canvas canvas, LayoutHandle handle, boolean selected) {
    if (draggedHandleIndex != -1) {
      if (!selected) {
        return;
      }
    }
    // A dragged handle is drawn at 0.7 of the touch radius, others at 0.5.
    float m = handleTouchRadius * (selected ? 0.7f : 0.5f);
    float x = handle.x;
    float y = handle.y;
    Path path = handlePath;
    path.reset();
    // Horizontal handles show left and right chevrons with a vertical bar; vertical handles show
    // up and down chevrons with a horizontal bar.
    if (handle.horizontal) {
      path.moveTo(x - 0.25f * m, y - 0.75f * m);
      path.lineTo(x - 0.75f * m, y);
      path.lineTo(x - 0.25f * m, y + 0.75f * m);
      path.moveTo(x + 0.25f * m, y - 0.75f * m);
      path.lineTo(x + 0.75f * m, y);
      path.lineTo(x + 0.25f * m, y + 0.75f * m);
      handleRect.set(x - 0.25f * m, y - m, x + 0.25f * m, y + m);
    } else {
      path.moveTo(x - 0.75f * m, y - 0.25f * m);
      path.lineTo(x, y - 0.75f * m);
      path.lineTo(x + 0.75f * m, y - 0.25f * m);
      path.moveTo(x - 0.75f * m, y + 0.25f * m);
      path.lineTo(x, y + 0.75f * m);
      path.lineTo(x + 0.75f * m, y + 0.25f * m);
      handleRect.set(x - m, y - 0.25f * m, x + m, y + 0.25f * m);
    }
    // The dark half-transparent stroke goes under the white one so the handle stays visible on
    // light and dark images.
    handleFillPaint.setStyle(Paint.Style.STROKE);
    canvas.drawPath(path, handleStrokePaint);
    canvas.drawPath(path, handleFillPaint);

    // The style is restored for the filled bar.
    handleFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    path.reset();
    path.addRoundRect(handleRect, m * 0.1f, m * 0.1f, Path.Direction.CW);

    canvas.drawPath(path, handleStrokePaint);
    canvas.drawPath(path, handleFillPaint);
  }

  /**
   * Paints the hit map: black background, then each hole and each floating image in its own
   * palette color.
   */
  private void renderColorMap() {
    fillPaint.setColor(0xFF000000);
    float width = previewBitmap.getWidth();
    float height = previewBitmap.getHeight();
    previewCanvas.drawRect(0, 0, width, height, fillPaint);

    float holeScale = collageRenderer.getContentScale(background, backgroundShapes, frames)
        * (1 - areaShrinkFactor);
    // Hole geometry is sized against w and centered by the offsets, as in onDraw.
    float w = width * holeScale;
    float offsetX = width * (1 - holeScale) / 2;
    float offsetY = (1 - holeScale) * height / 2;

    int colorIndex = 0;
    // Hole i gets PALETTE[i]; pickHoleByColor relies on this order.
    for (int i = 0; i < holeImages.size() && colorIndex < PALETTE.length; i++) {
      fillPaint.setColor(PALETTE[colorIndex++]);
      Hole hole = layout.getHoles().get(i);
      holePath.reset();
      float centerX = hole.getAdjustedCenterX(w) + offsetX;
      float centerY = hole.getAdjustedCenterY(w) + offsetY;
      float[] points = hole.getAdjustedPoints(w);
      // One point is a circle radius, two are half-extents of a rectangle, and more are absolute
      // x,y polygon vertices.
      if (points.length == 1) {
        holePath.addCircle(centerX, centerY, points[0], Path.Direction.CW);
      } else if (points.length == 2) {
        float left = centerX - points[0];
        float top = centerY - points[1];
        float right = centerX + points[0];
        float bottom = centerY + points[1];
        holePath.moveTo(left, top);
        holePath.lineTo(right, top);
        holePath.lineTo(right, bottom);
        holePath.lineTo(left, bottom);
        holePath.close();
      } else {
        // Polygon points are already absolute within the hole area, so only the offsets are added.
        for (int p = 0; p < points.length; p += 2) {
          if (p == 0) {
            holePath.moveTo(points[p] + offsetX, points[p + 1] + offsetY);
          } else {
            holePath.lineTo(points[p] + offsetX, points[p + 1] + offsetY);
          }
        }
        holePath.close();
      }
      previewCanvas.drawPath(holePath, fillPaint);
    }

    // Floating images are painted after the holes, so where they overlap a hole the floating image
    // wins the hit test.
    for (int i = 0; i < floatingImages.size() && colorIndex < PALETTE.length; i++) {
      // The color index advances even for unselectable images, keeping index - holeCount aligned
      // with the list position.
      fillPaint.setColor(PALETTE[colorIndex++]);
      ImageInfo imageInfo = floatingImages.get(i);
      Image image = imageInfo.image;
      if (!image.hasTag("unselectable")) {
        Bitmap bitmap = imageInfo.bitmap;
        float imageWidth = image.getWidthRatio() * width;
        // Without a bitmap the height falls back to 1 px, leaving a thin sliver until the image
        // loads.
        float imageHeight = bitmap == null ? 1 : bitmap.getHeight() * imageWidth / bitmap.getWidth();
        float centerX = image.getCenterXRatio() * width;
        float centerY = image.getCenterYRatio() * height;
        float halfWidth = imageWidth / 2;
        float halfHeight = imageHeight / 2;
        holePath.reset();
        holePath.moveTo(-halfWidth, -halfHeight);
        holePath.lineTo(halfWidth, -halfHeight);
        holePath.lineTo(halfWidth, halfHeight);
        holePath.lineTo(-halfWidth, halfHeight);
        holePath.close();
        matrix.reset();
        matrix.postRotate(image.getRotate());
        matrix.postTranslate(centerX, centerY);
        holePath.transform(matrix);
        previewCanvas.drawPath(holePath, fillPaint);
      }
    }
  }

  /**
   * Lays out a square collage the size of the shorter side, horizontally centered at the top.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    if (w == 0 || h == 0) {
      return;
    }
    int prevCollageWidth = collageRect.width();
    int prevCollageHeight = collageRect.height();
    int collageWidth = Math.min(w, h);
    int collageHeight = collageWidth;
    collageRect.top = 0 + (0);
    collageRect.bottom = collageRect.top + collageHeight;
    collageRect.left = 0 + (w - collageWidth) / 2;
    collageRect.right = collageRect.left + collageWidth;

    // Example: a 1080 px collage gets a 270 px hit map.
    int previewBitmapSize = (int) (collageHeight * 0.25f);
    previewBitmap =
        Bitmap.createBitmap(previewBitmapSize, previewBitmapSize, Bitmap.Config.ARGB_8888);
    previewCanvas = new Canvas(previewBitmap);

    needsRedraw = true;
    // Old selection outlines and handle positions were computed for the old size.
    clearSelection();
    // Width and height are always equal here, so this is true when the collage size differs from
    // the previous one.
    boolean scaled =
        collageWidth != collageHeight || collageWidth != prevCollageHeight
            || collageWidth != prevCollageWidth;
    if (scaled) {
      for (int i = 0; i < holeImages.size(); i++) {
        // Bitmaps are sized by collageRect, so each image is re-rendered; old bitmaps stay shown
        // until the loaders finish.
        loadHoleImage(i, false);
      }
      for (ImageInfo imageInfo : floatingImages) {
        loadFloatingImage(imageInfo, false);
      }
    }

    // The background is rebuilt at the new size on the next draw.
    backgroundBitmap = null;
  }

  /**
   * Hole bitmap drawn for the selected hole while a drag is in progress, in place of its normal
   * bitmap.
   */
  private Bitmap holeDragBitmap;

  /**
   * Hit-tests the point, updates the selection, prepares the dragged image and its transform, then
   * positions the button and handles.
   */
  private void selectHoleAt(float x, float y) {
    hitTestHole(x, y);

    if (hoveredFloatingIndex != selectedFloatingIndex) {
      selectFloatingImage(hoveredFloatingIndex);
    }

    // Choosing a new hole also sets up the outline, the dragged bitmap and the corner rounding for
    // it.
    if (hoveredHoleIndex != selectedHoleIndex_) {
      selectedHoleIndex_ = hoveredHoleIndex;
      if (selectedHoleIndex_ >= 0) {
        Hole hole = layout.getHoles().get(selectedHoleIndex_);
        ImageInfo imageInfo = holeImages.get(selectedHoleIndex_);
        Image image = imageInfo.image;

        collageRenderer.computeHoleOutline(hole, background, collageRect.width(), marginFactor,
            areaShrinkFactor, selectionOutlinePath, collageRect.left, collageRect.top,
            backgroundShapes, frames);

        draggedHole = layout.getHoles().get(selectedHoleIndex_);
        float contentScale =
            collageRenderer.getContentScale(background, backgroundShapes, frames);
        float bitmapTargetSize =
            image.getWidthRatio() * collageRect.width() * contentScale * hole.getWidth();
        String path = image.getEffectivePath();

        // An image that covers its hole (width ratio 0) is loaded at the hole's size.
        draggedBitmap =
            ImageLoader.loadBitmap(getContext(), path, (int) (bitmapTargetSize > 0 ? bitmapTargetSize
                : collageRect.width() * contentScale * Math.max(hole.getWidth(), hole.getHeight())),
                0.4f, getDocumentFilesPath(), stickers);
        if (draggedBitmap != null) {
          setDraggedImageTransform(image, getDraggedImageWidth(image, hole),
              getHoleScale(hole) * (1 - areaShrinkFactor));
        }

        // Circular holes, with a single point, get no corner rounding on the outline.
        CornerPathEffect pe = null;
        if (hole.getPoints().length > 1) {
          float scaledMarginFactor = contentScale * (1 - areaShrinkFactor);
          float pathEffect =
              CollageRenderer.getCornerRadius(image, collageRect.width()
                  * scaledMarginFactor, roundCornerFactor);
          pe = new CornerPathEffect(pathEffect);
        }
        combinedPathEffect.setCornerEffect(pe);

        // Rendered on the calling thread so the hole has a bitmap to show as soon as a drag
        // starts.
        holeDragBitmap = collageRenderer.createHoleImageBitmap(getContext(), background.getShapeId(),
            background.getFrameId(), imageInfo.image, hole, (int) (collageRect.width() * scale),
            (int) (collageRect.height() * scale), borderWidthRatio, borderColor, roundCornerFactor,
            getDocumentFilesPath(), backgroundShapes, frames, stickers);
      }
    }

    // Starts the animated dashes; clampTargetPosition and createLayoutHandles read the selection
    // just made.
    getHandler().post(redrawRunnable);
    clampTargetPosition();
    createLayoutHandles();
  }

  /**
   * Cycles the four dash patterns every 200 ms while the view is shown and something is selected,
   * then stops rescheduling.
   */
  private Runnable redrawRunnable = new Runnable() {
    @Override
    public void run() {
      if (EditorView.this.isShown() && (selectedHoleIndex_ >= 0 || selectedFloatingIndex >= 0)) {
        // Example: time % 800 = 450 gives pattern 2.
        int type =
            (int) ((System.currentTimeMillis() % (dashEffects.length * 200))) / 200;
        combinedPathEffect.setDashEffect(dashEffects[type]);
        invalidate();
        Handler handler = getHandler();
        // Removing pending callbacks before reposting keeps a single pending run even when the
        // runnable is posted from several places.
        handler.removeCallbacks(redrawRunnable);
        handler.postDelayed(redrawRunnable, 200);
      }
    }
  };

  // Starts the animation that shows the selection button.
  private void animateButtonIn() {
    // The scale starts from the current alpha, so a half-shown button grows from half size.
    animStartScale = animAlpha;
    animEndScale = 1;
    // A hidden button appears in place at the target; a visible one slides from its current
    // position.
    if (animAlpha == 0) {
      animStartX = animEndX;
      animStartY = animEndY;
    } else {
      animStartX = animCenterX;
      animStartY = animCenterY;
    }
    circleHighlighted = false;
    animStartTime = System.currentTimeMillis();
    invalidate();
  }

  // Starts the animation that hides the selection button, if it is visible.
  private void animateButtonOut() {
    // Does nothing when the button is already hidden; otherwise it shrinks in place.
    if (animAlpha > 0) {
      circleHighlighted = false;
      animStartX = animEndX = animCenterX;
      animStartY = animEndY = animCenterY;
      animStartScale = animAlpha;
      animEndScale = 0;
      animStartTime = System.currentTimeMillis();
      invalidate();
    }
  }

  /**
   * Computes the clamped target position for the selection circle button.
   */
  private void clampTargetPosition() {
    float targetX = 0;
    float targetY = 0;
    float scale = collageRenderer.getContentScale(background, backgroundShapes, frames);

    // Same scale as the hole area in onDraw.
    scale = scale * (1 - areaShrinkFactor);
    if (selectedHoleIndex_ >= 0) {
      Hole hole = layout.getHoles().get(selectedHoleIndex_);
      float w = collageRect.width() * scale;
      float offsetX = collageRect.width() * (1 - scale) / 2;
      float offsetY = collageRect.width() * (1 - scale) / 2;
      float[] points = hole.getAdjustedPoints(w);
      float holeScale = getHoleScale(hole);
      List<Float> testPoints = new ArrayList<Float>();
      if (points.length == 1) {
        // Example: a circle radius of 100 gives r ≈ 70.7, putting the four test points on the
        // circle at 45-degree angles.
        float width = points[0] * holeScale;
        // This is distance d= sqrt(width^2/2)
        float r = (float) Math.sqrt(width * width / 2);
        float centerX = hole.getAdjustedCenterX(w);
        float centerY = hole.getAdjustedCenterY(w);

        // Test the four corners

        testPoints.add(centerX + r);
        testPoints.add(centerY - r);

        testPoints.add(centerX - r);
        testPoints.add(centerY - r);

        testPoints.add(centerX - r);
        testPoints.add(centerY + r);

        testPoints.add(centerX + r);
        testPoints.add(centerY + r);
      } else if (points.length == 2) {
        float width = points[0] * holeScale;
        float height = points[1] * holeScale;
        float centerX = hole.getAdjustedCenterX(w);
        float centerY = hole.getAdjustedCenterY(w);

        // Test the four corners
        testPoints.add(centerX + width);
        testPoints.add(centerY - height);

        testPoints.add(centerX - width);
        testPoints.add(centerY - height);

        testPoints.add(centerX + width);
        testPoints.add(centerY + height);

        testPoints.add(centerX - width);
        testPoints.add(centerY + height);
      } else {
        // for every coordinate of a polygon, apply the scale transform
        // That will bring it to the new coordinate nearer to the center.
        // So, test for these points
        float centerX = hole.getAdjustedCenterX(w);
        float centerY = hole.getAdjustedCenterY(w);

        for (int i = 0; i < points.length; i += 2) {
          float px = points[i];
          float py = points[i + 1];
          px = (px - centerX) * holeScale + centerX;
          py = (py - centerY) * holeScale + centerY;
          testPoints.add(px);
          testPoints.add(py);
        }
      }
      // Falls back to the first candidate when none is far enough from the edges.
      float bestX = testPoints.get(0);
      float bestY = testPoints.get(1);

      for (int i = 0; i < testPoints.size(); i += 2) {
        float x = testPoints.get(i);
        float y = testPoints.get(i + 1);
        // Takes the first candidate at least handleSize inside the collage, so the button is not
        // clipped.
        if (x >= handleSize && x < collageRect.width() - handleSize && y >= handleSize
            && y < collageRect.height() - handleSize) {

          bestX = x;
          bestY = y;
          break;
        }
      }

      targetX = collageRect.left + offsetX + bestX;
      targetY = collageRect.top + offsetY + bestY;
    } else if (selectedFloatingIndex >= 0) {
      // For a floating image the candidates are the corners of its current rotated and scaled
      // rectangle, in view coordinates.
      matrix.reset();
      if (draggedBitmap != null) {
        matrix.postScale(imageScale * draggedBitmap.getWidth(), imageScale
            * draggedBitmap.getHeight());
      }
      matrix.postRotate(imageRotation);
      matrix.postTranslate(imageCenterX, imageCenterY);

      // Corners of a unit square centered on the origin, mapped by the matrix built above.
      float points[] = new float[] { 0.5f, 0.5f, 0.5f, -0.5f, -0.5f, -0.5f, -0.5f, 0.5f };
      matrix.mapPoints(points);

      targetX = points[0];
      targetY = points[1];
      for (int i = 0; i < points.length; i += 2) {
        float x = points[i];
        float y = points[i + 1];
        if (x >= collageRect.left + handleSize && x < collageRect.right - handleSize
            && y >= collageRect.top + handleSize
            && y < collageRect.bottom - handleSize) {
          targetX = x;
          targetY = y;
          break;
        }
      }
    }
    // Clamps the chosen point handleSize inside collageRect on both axes.
    animEndX =
        Range2F.clamp(targetX, collageRect.left + handleSize, collageRect.right
            - handleSize);
    animEndY = Range2F.clamp(targetY, collageRect.top + handleSize, collageRect.bottom - handleSize);
  }

  /**
   * Moves existing handles to the selected hole's current edges after a resize; it does not add or
   * remove handles.
   */
  private void updateLayoutHandles() {
    Hole hole = layout.getHoles().get(selectedHoleIndex_);
    float holeScale = collageRenderer.getContentScale(background, backgroundShapes, frames)
        * (1 - areaShrinkFactor);
    float w = collageRect.width() * holeScale;
    float width = collageRect.width();
    float offsetX = width * (1 - holeScale) / 2;
    float offsetY = collageRect.width() * (1 - holeScale) / 2;
    float[] points = hole.getAdjustedPoints(w);
    float scaleFactor = getHoleScale(hole);
    float halfWidth = points[0] * scaleFactor;
    float halfHeight = points[1] * scaleFactor;
    float centerX = hole.getAdjustedCenterX(w);
    float centerY = hole.getAdjustedCenterY(w);
    if (layoutHandles[0] != null) {
      // The edge positions in layout units, which resizeHoles matches against; -1 on the other
      // axis.
      layoutHandles[0].holeCenterX = hole.getCenterX() - hole.getWidth() / 2;
      layoutHandles[0].holeCenterY = -1;
      layoutHandles[0].x = collageRect.left + offsetX + centerX - halfWidth;
      layoutHandles[0].y = collageRect.top + offsetY + centerY;
    }
    if (layoutHandles[1] != null) {
      layoutHandles[1].holeCenterX = -1;
      layoutHandles[1].holeCenterY = hole.getCenterY() - hole.getHeight() / 2;
      layoutHandles[1].x = collageRect.left + offsetX + centerX;
      layoutHandles[1].y = collageRect.top + offsetY + centerY - halfHeight;
    }
    if (layoutHandles[2] != null) {
      layoutHandles[2].holeCenterX = hole.getCenterX() + hole.getWidth() / 2;
      layoutHandles[2].holeCenterY = -1;
      layoutHandles[2].x = collageRect.left + offsetX + centerX + halfWidth;
      layoutHandles[2].y = collageRect.top + offsetY + centerY;
    }
    if (layoutHandles[3] != null) {
      layoutHandles[3].holeCenterX = -1;
      layoutHandles[3].holeCenterY = hole.getCenterY() + hole.getHeight() / 2;
      layoutHandles[3].x = collageRect.left + offsetX + centerX;
      layoutHandles[3].y = collageRect.top + offsetY + centerY + halfHeight;
    }
  }

  // Creates resize handles on the edges of the selected hole that are not on the collage border.
  private void createLayoutHandles() {
    Arrays.fill(layoutHandles, null);
    // Handles appear only when a hole is selected and the layout allows hole overrides.
    if (selectedHoleIndex_ >= 0 && layout.supportsHoleOverrides()) {
      Hole hole = layout.getHoles().get(selectedHoleIndex_);
      float holeScale = collageRenderer.getContentScale(background, backgroundShapes, frames)
          * (1 - areaShrinkFactor);
      float w = collageRect.width() * holeScale;
      float width = collageRect.width();
      float offsetX = width * (1 - holeScale) / 2;
      float offsetY = collageRect.width() * (1 - holeScale) / 2;
      float[] points = hole.getAdjustedPoints(w);
      float scaleFactor = getHoleScale(hole);
      float halfWidth = points[0] * scaleFactor;
      float halfHeight = points[1] * scaleFactor;
      float centerX = hole.getAdjustedCenterX(w);
      float centerY = hole.getAdjustedCenterY(w);
      // Edges within 10% of the hole area width of the border get no handle: with w = 600, the
      // left edge must lie beyond 60 px and the right edge before 540 px.
      float minDistance = 0.1f * w;
      if (centerX - points[0] > minDistance) {
        layoutHandles[0] = new LayoutHandle(collageRect.left + offsetX + centerX - halfWidth,
            collageRect.top + offsetY + centerY, hole.getCenterX() - hole.getWidth() / 2, -1, true);
      }
      if (centerY - points[1] > minDistance) {
        layoutHandles[1] = new LayoutHandle(collageRect.left + offsetX + centerX,
            collageRect.top + offsetY + centerY - halfHeight, -1,
            hole.getCenterY() - hole.getHeight() / 2, false);
      }
      float maxPosition = w * 0.9f;
      if (points[0] + centerX < maxPosition) {
        layoutHandles[2] = new LayoutHandle(collageRect.left + offsetX + centerX + halfWidth,
            collageRect.top + offsetY + centerY, hole.getCenterX() + hole.getWidth() / 2, -1, true);
      }
      if (points[1] + centerY < maxPosition) {
        layoutHandles[3] = new LayoutHandle(collageRect.left + offsetX + centerX,
            collageRect.top + offsetY + centerY + halfHeight, -1,
            hole.getCenterY() + hole.getHeight() / 2, false);
      }
    }
  }

  /**
   * Stores a hole image's transform: the center as a fraction of draggedBitmap's size, and the
   * width ratio only when the gesture scaled.
   */
  private void applyHoleImageTransform(Image image, float scaleChange, Hole hole, float centerX,
      float centerY, float bitmapScale, float rotation) {
    image.setCenterXRatio(centerX / draggedBitmap.getWidth());
    image.setCenterYRatio(centerY / draggedBitmap.getHeight());
    if (scaleChange != 1) {
      float holeWidth = draggedBitmap.getWidth() * bitmapScale / hole.getWidth() / getHoleScale(hole);
      float holeScale = collageRenderer.getContentScale(background, backgroundShapes, frames)
          * (1 - areaShrinkFactor);
      image.setWidthRatio(holeWidth / (collageRect.width() * holeScale), true);
    }
    image.setRotate(rotation, true);
  }

  /**
   * Replaces all state with the snapshot, reusing the bitmaps of images that compare equal to the
   * old ones.
   */
  private void restoreUndoState(UndoState state) {
    // Cloning keeps later edits from changing the stored snapshot.
    background = state.background.clone();
    layout = state.layout;
    soundId = state.soundId;
    animationId = state.animationId;
    fromTemplate = state.fromTemplate;
    marginFactor = state.marginFactor;
    areaShrinkFactor = state.areaShrinkFactor;
    roundCornerFactor = state.roundCornerFactor;
    // Hole bitmaps have the border baked in, so a border change rules out reusing any of them.
    boolean borderChanged =
        borderWidthRatio != state.borderWidthRatio || borderColor != state.borderColor;
    borderWidthRatio = state.borderWidthRatio;
    borderColor = state.borderColor;

    List<ImageInfo> oldHoleImages = new ArrayList<ImageInfo>(holeImages);
    holeImages.clear();
    for (Image stateImage : state.holeImages) {
      Image image = stateImage.clone();
      Bitmap bitmap = null;
      if (!borderChanged) {
        for (ImageInfo oldInfo : oldHoleImages) {
          if (oldInfo.image.equals(image)) {
            bitmap = oldInfo.bitmap;
            break;
          }
        }
      }
      ImageInfo imageInfo = new ImageInfo(image, bitmap);
      holeImages.add(imageInfo);
      // A loader is still queued, even for a reused bitmap; the reused one stays shown until the
      // loader replaces it.
      loadHoleImage(holeImages.size() - 1, false);
    }

    List<ImageInfo> oldFloatingImages = new ArrayList<ImageInfo>(floatingImages);
    floatingImages.clear();
    for (Image stateImage : state.floatingImages) {
      Image image = stateImage.clone();
      Bitmap bitmap = null;
      // Floating bitmaps are reused regardless of border changes because their border is drawn
      // live.
      for (ImageInfo oldInfo : oldFloatingImages) {
        if (oldInfo.image.equals(image)) {
          bitmap = oldInfo.bitmap;
          break;
        }
      }
      ImageInfo imageInfo = new ImageInfo(image, bitmap);
      floatingImages.add(imageInfo);
      if (bitmap == null) {
        loadFloatingImage(imageInfo, false);
      }
    }

    needsRedraw = true;
    backgroundBitmap = null;
    frameBitmap = null;
    invalidate();
    if (undoListener != null) {
      undoListener.onUndoStackChanged();
    }
  }

  /**
   * Matches by reference, so a clone of an image is not found.
   */
  private ImageInfo findImageInfo(Image image) {
    for (int i = 0; i < holeImages.size(); i++) {
      ImageInfo imageInfo = holeImages.get(i);
      if (imageInfo.image == image) {
        return imageInfo;
      }
    }
    for (int i = 0; i < floatingImages.size(); i++) {
      ImageInfo imageInfo = floatingImages.get(i);
      if (imageInfo.image == image) {
        return imageInfo;
      }
    }
    return null;
  }

  /**
   * Swaps the two ImageInfos between hole slots; callers pass hoveredHoleIndex, which is what the
   * bounds check reads.
   */
  private void swapSelectedHoleWith(int holeIndex) {
    if (hoveredHoleIndex >= 0 && selectedHoleIndex_ >= 0 && hoveredHoleIndex < holeImages.size()
        && selectedHoleIndex_ < holeImages.size()) {
      if (selectedHoleIndex_ != hoveredHoleIndex) {
        ImageInfo selectedInfo = holeImages.get(selectedHoleIndex_);
        ImageInfo otherInfo = holeImages.get(holeIndex);
        holeImages.set(selectedHoleIndex_, otherInfo);
        holeImages.set(holeIndex, selectedInfo);
        // Both holes render synchronously so the swap shows at once.
        loadHoleImage(selectedHoleIndex_, true);
        loadHoleImage(holeIndex, true);
        pushUndoState();
        clearSelection();
        editorActivity.hideAllPanels();
      }
    }
  }

  private String getDocumentFilesPath() {
    return Files.getDocumentDir(getContext(), editorActivity.getCollageId());
  }

  /**
   * True while redo entries remain after the current state.
   */
  boolean canRedo() {
    return undoPosition < undoStates.size();
  }

  /**
   * The first state is the baseline and cannot be undone.
   */
  boolean canUndo() {
    return undoPosition > 1;
  }

  /**
   * Also ends any handle drag and closes the image menu.
   */
  void clearSelection() {
    draggedHandleIndex = -1;
    selectedFloatingIndex = -1;
    selectedHoleIndex_ = -1;
    animateButtonOut();
    invalidate();
    editorActivity.dismissImageMenu();
  }

  /**
   * The providers look up the ImageInfo by index when asked, but read its bitmap only when the
   * provider loads, so it returns whatever bitmap is there at that time.
   */
  AnimatedMovieScript createMovieScript() {
    MovieDirector director = new MovieDirector(getContext());
    MovieDirector.MovieBitmapProvider bitmapProvider = new MovieDirector.MovieBitmapProvider() {
      @Override
      public BitmapProvider getFloatingImageBitmapProvider(int index) {
        final ImageInfo imageInfo = floatingImages.get(index);
        LazyMemoryBitmapProvider.BitmapLoader loader = new LazyMemoryBitmapProvider.BitmapLoader() {
          @Override
          public Bitmap loadBitmap() {
            if (imageInfo == null) {
              return null;
            }
            return imageInfo.bitmap;
          }
        };
        return new LazyMemoryBitmapProvider(loader);
      }

      @Override
      public BitmapProvider getFrameBitmapProvider() {
        LazyMemoryBitmapProvider.BitmapLoader loader = new LazyMemoryBitmapProvider.BitmapLoader() {
          @Override
          public Bitmap loadBitmap() {
            return frameBitmap;
          }
        };
        return new LazyMemoryBitmapProvider(loader);
      }

      @Override
      public BitmapProvider getBackgroundBitmapProvider() {
        LazyMemoryBitmapProvider.BitmapLoader loader = new LazyMemoryBitmapProvider.BitmapLoader() {
          @Override
          public Bitmap loadBitmap() {
            return backgroundBitmap;
          }
        };
        return new LazyMemoryBitmapProvider(loader);
      }

      @Override
      public BitmapProvider getHoleImageBitmapProvider(int index) {
        final ImageInfo imageInfo = holeImages.get(index);
        LazyMemoryBitmapProvider.BitmapLoader loader = new LazyMemoryBitmapProvider.BitmapLoader() {
          @Override
          public Bitmap loadBitmap() {
            if (imageInfo == null) {
              return null;
            }
            return imageInfo.bitmap;
          }
        };
        return new LazyMemoryBitmapProvider(loader);
      }
    };
    return director.createScript(getCollage(), editorActivity.getCollageId(), bitmapProvider,
        backgroundShapes, frames, layouts, sounds);
  }

  /**
   * Picks the other of holes 0 and 1: selected 0 gives 1, selected 1 gives 0.
   */
  void swapHoleImages() {
    hoveredHoleIndex = 1 - selectedHoleIndex_;
    swapSelectedHoleWith(hoveredHoleIndex);
  }

  /**
   * Mirroring re-renders the bitmap on the calling thread because the flip is baked into it.
   */
  void toggleMirror(Image image, boolean addUndoState) {
    if (image == null) {
      return;
    }
    image.setMirrored(!image.isMirrored());
    ImageInfo imageInfo = findImageInfo(image);
    if (imageInfo != null) {
      reloadImage(imageInfo, false);
      invalidate();
      clearSelection();
      if (addUndoState) {
        pushUndoState();
      }
    }
  }

  /**
   * Example: states [A, B, C] at position 3; undo sets position 2 and restores B.
   */
  void undo() {
    if (undoPosition <= 1) {
      return;
    }
    undoPosition--;
    restoreUndoState(undoStates.get(undoPosition - 1));
  }

  /**
   * Compares snapshot identity: after saving at B and undoing to A, position 1 with a saved state
   * set reports unsaved changes.
   */
  public boolean hasUnsavedChanges() {
    if (undoPosition > 1) {
      return undoStates.get(undoPosition - 1) != savedUndoState;
    }
    return savedUndoState != null;
  }

  public boolean isFromTemplate() {
    return fromTemplate;
  }

  /**
   * Snapshots layout by reference and clones the background and every image.
   */
  void pushUndoState() {
    // Recording a new state drops every redo entry after the current position.
    while (undoStates.size() > undoPosition) {
      undoStates.remove(undoStates.size() - 1);
    }
    UndoState state = new UndoState();
    state.layout = layout;
    state.background = background.clone();
    state.marginFactor = marginFactor;
    state.areaShrinkFactor = areaShrinkFactor;
    state.roundCornerFactor = roundCornerFactor;
    state.borderWidthRatio = borderWidthRatio;
    state.borderColor = borderColor;
    for (ImageInfo imageInfo : holeImages) {
      state.holeImages.add(imageInfo.image.clone());
    }
    for (ImageInfo imageInfo : floatingImages) {
      state.floatingImages.add(imageInfo.image.clone());
    }
    state.soundId = soundId;
    state.animationId = animationId;
    state.fromTemplate = fromTemplate;

    // Changes made in quick succession replace the previous state.
    long now = System.currentTimeMillis();
    // A state within 500 ms of the last one replaces it, while the first entry is always kept;
    // each replacement carries a fresh timestamp, so a steady stream of changes collapses into one
    // entry.
    if (undoStates.size() > 1
        && now - undoStates.get(undoStates.size() - 1).timestamp < 500) {
      undoStates.remove(undoStates.size() - 1);
    }
    undoStates.add(state);
    undoPosition = undoStates.size();
    if (undoListener != null) {
      undoListener.onUndoStackChanged();
    }
  }

  /**
   * Before layout the view has no size, so it skips loading; onSizeChanged loads later.
   */
  void reloadAllImages() {
    if (getWidth() > 0) {
      for (int i = 0; i < holeImages.size(); i++) {
        loadHoleImage(i, false);
      }
      for (ImageInfo imageInfo : floatingImages) {
        loadFloatingImage(imageInfo, false);
      }
    }
  }

  /**
   * Example: states [A, B, C] at position 2; redo restores C and sets position 3.
   */
  void redo() {
    if (undoPosition == undoStates.size()) {
      return;
    }
    UndoState state = undoStates.get(undoPosition);
    undoPosition++;
    restoreUndoState(state);
  }

  /**
   * Only draggedBitmap is recycled here; the other bitmaps lose their references, and the cache is
   * cleared.
   */
  void releaseBitmaps() {
    clearSelection();
    if (draggedBitmap != null) {
      draggedBitmap.recycle();
      draggedBitmap = null;
    }
    backgroundBitmap = null;
    frameBitmap = null;
    for (ImageInfo imageInfo : floatingImages) {
      imageInfo.bitmap = null;
    }
    for (ImageInfo imageInfo : holeImages) {
      imageInfo.bitmap = null;
    }
    bitmapCache.clear();
  }

  /**
   * Matches by reference and removes at most one entry.
   */
  void removeFloatingImage(Image image, boolean addUndoState) {
    for (int i = 0; i < floatingImages.size(); i++) {
      if (floatingImages.get(i).image != image) {
        continue;
      }
      floatingImages.remove(i);
      clearSelection();
      needsRedraw = true;
      invalidate();
      if (addUndoState) {
        pushUndoState();
      }
      break;
    }
  }

  /**
   * Detector values are the totals for the whole gesture and are applied once here.
   */
  @Override
  public void onGestureEnded(MoveScaleRotateGestureDetector detector) {
    if (draggedHandleIndex != -1) {
      // Resets the handle-drag baseline for the next drag.
      dragStart = 0;
      pushUndoState();
      // A final render pass for the resized holes after the drag.
      refreshDraggedHandles(false);
      needsRedraw = true;
      clampTargetPosition();
      if (draggedBitmap != null) {
        Hole hole = layout.getHoles().get(selectedHoleIndex_);
        Image image = holeImages.get(selectedHoleIndex_).image;
        draggedHole = layout.getHoles().get(selectedHoleIndex_);
        setDraggedImageTransform(image, getDraggedImageWidth(image, hole),
            getHoleScale(hole) * (1 - areaShrinkFactor));
      }
      animateButtonIn();
      return;
    }
    if (draggedBitmap == null) {
      return;
    }
    float dx = detector.getTranslateX();
    float dy = detector.getTranslateY();
    float scaleChange = detector.getScale();
    float rotation = detector.getRotation();
    // A tap with no movement leaves the image untouched.
    if (dx == 0 && dy == 0 && scaleChange == 1 && rotation == 0) {
      return;
    }
    imageScale *= scaleChange;
    imageRotation = detector.applyRotation(imageRotation);
    if (selectedHoleIndex_ >= 0 && draggedHandleIndex == -1) {
      ImageInfo imageInfo = holeImages.get(selectedHoleIndex_);
      matrix.reset();
      // Rotating the drag by the inverse image rotation gives the movement in the image's own
      // axes.
      matrix.postRotate(-imageRotation);
      float[] vector = new float[] { dx, dy };
      matrix.mapVectors(vector);
      PointF mirroredScale = getMirroredScale(imageScale, imageInfo.image);
      // Dividing by the signed scale turns view pixels into bitmap pixels; the center moves
      // against the finger, so dragging right shows more of the image's left side.
      imageCenterX -= vector[0] / mirroredScale.x;
      imageCenterY -= vector[1] / mirroredScale.y;
      Hole hole = layout.getHoles().get(selectedHoleIndex_);
      applyHoleImageTransform(imageInfo.image, scaleChange, hole, imageCenterX, imageCenterY,
          imageScale, imageRotation);
      // Re-rendered at once so the hole shows the new crop when the drag bitmap is no longer
      // drawn.
      loadHoleImage(selectedHoleIndex_, true);
    } else if (selectedFloatingIndex >= 0) {
      imageCenterX += dx;
      imageCenterY += dy;
      ImageInfo imageInfo = floatingImages.get(selectedFloatingIndex);
      Image image = imageInfo.image;
      image.setRotate(imageRotation);
      // The center may leave the collage by up to 30%: a ratio of 1.5 is clamped to 1.3.
      image.setCenterXRatio(Range2F.clamp((imageCenterX - collageRect.left) / collageRect.width(),
          -0.3f, 1.3f));
      image.setCenterYRatio(Range2F.clamp((imageCenterY - collageRect.top) / collageRect.height(),
          -0.3f, 1.3f));
      if (scaleChange != 1) {
        // The floating bitmap is re-rendered on the calling thread only when the size changed.
        image.setWidthRatio(draggedBitmap.getWidth() * imageScale / collageRect.width(), true);
        imageInfo.bitmap = collageRenderer.createFloatingImageBitmap(getContext(), imageInfo.image,
            (int) (collageRect.width() * scale), (int) (collageRect.height() * scale),
            roundCornerFactor, getDocumentFilesPath(), stickers);
      }
      updateSelectionRect(image, draggedBitmap);
      needsRedraw = true;
    }
    invalidate();
  }

  /**
   * Walking backwards keeps unvisited indices stable while entries are removed.
   */
  void removeFloatingImagesWithTag(String tag, boolean addUndoState) {
    for (int i = floatingImages.size() - 1; i >= 0; i--) {
      if (floatingImages.get(i).image.hasTag(tag)) {
        floatingImages.remove(i);
      }
    }
    needsRedraw = true;
    if (addUndoState) {
      pushUndoState();
    }
  }

  @Override
  public void onGestureChanged(MoveScaleRotateGestureDetector detector) {
    // A handle drag continues only while its handle still exists.
    int handleIndex = draggedHandleIndex;
    if (handleIndex != -1 && layoutHandles[handleIndex] != null) {
      dragLayoutHandle(detector);
    } else if (!dragging && !(detector.getTranslateX() == 0 && detector.getTranslateY() == 0
        && detector.getRotation() == 0 && detector.getScale() == 1)) {
      // The first non-identity change starts a drag, selecting whatever is under the touch if
      // nothing is selected yet.
      dragging = true;
      if (selectedHoleIndex_ < 0 && selectedFloatingIndex < 0) {
        selectHoleAt(touchDownX, touchDownY);
      }
      animateButtonOut();
    }
    invalidate();
  }

  /**
   * Changes the image's source and filter in place, applies any added rotation and loads it again
   * without keeping the old bitmap.
   */
  void replaceFloatingImage(Image image, String path, String filteredPath, String filterId,
      int rotation, boolean addUndoState) {
    for (int i = 0; i < floatingImages.size(); i++) {
      ImageInfo imageInfo = floatingImages.get(i);
      if (imageInfo.image != image) {
        continue;
      }
      imageInfo.image.setPath(path);
      imageInfo.image.setFilteredPath(filteredPath);
      imageInfo.image.setFilterId(filterId);
      rotateImage(imageInfo.image, rotation);
      loadFloatingImage(imageInfo, true);
      clearSelection();
      needsRedraw = true;
      invalidate();
      if (addUndoState) {
        pushUndoState();
      }
      break;
    }
  }

  /**
   * Hole images keep their old bitmap until the queued loader finishes.
   */
  void replaceHoleImage(Image image, String path, String filteredPath, String filterId,
      int rotation, boolean addUndoState) {
    for (int i = 0; i < holeImages.size(); i++) {
      ImageInfo imageInfo = holeImages.get(i);
      if (imageInfo.image != image) {
        continue;
      }
      imageInfo.image.setPath(path);
      imageInfo.image.setFilteredPath(filteredPath);
      imageInfo.image.setFilterId(filterId);
      rotateImage(imageInfo.image, rotation);
      loadHoleImage(i, false);
      clearSelection();
      invalidate();
      if (addUndoState) {
        pushUndoState();
      }
      break;
    }
  }

  /**
   * An image in neither list falls to the hole branch, whose loop then finds no match and does
   * nothing.
   */
  void replaceImage(Image image, String path, String filteredPath, String filterId, int rotation,
      boolean addUndoState) {
    if (isFloatingInfo(findImageInfo(image))) {
      replaceFloatingImage(image, path, filteredPath, filterId, rotation, addUndoState);
    } else {
      replaceHoleImage(image, path, filteredPath, filterId, rotation, addUndoState);
    }
  }

  float getAreaShrinkFactor() {
    return areaShrinkFactor;
  }

  /**
   * Builds a Collage from the live objects rather than copies; hole images lose their crop on the
   * live Image objects too.
   */
  Collage getCollage() {
    Collage collage = new Collage();
    collage.setLayout(layout);
    collage.setBackground(background);
    for (ImageInfo imageInfo : holeImages) {
      imageInfo.image.setCrop(null);
      collage.addImageInHole(imageInfo.image);
    }
    for (ImageInfo imageInfo : floatingImages) {
      collage.addFloatingImage(imageInfo.image);
    }
    collage.setMarginFactor(marginFactor);
    collage.setAreaShrinkFactor(areaShrinkFactor);
    collage.setRoundCornerFactor(roundCornerFactor);
    collage.setBorderWidthRatio(borderWidthRatio);
    collage.setBorderColor(borderColor);
    collage.setSoundId(soundId);
    collage.setAnimationId(animationId);
    collage.setFromTemplate(fromTemplate);
    return collage;
  }

  String getCollageAnimationId() {
    return animationId;
  }

  /**
   * Returns 0 whenever the background has a texture or image.
   */
  int getCollageBackgroundColor() {
    return background.getTextureId() == null && background.getImage() == null
        ? background.getColor() : 0;
  }

  int getCollageHeight() {
    return collageRect.height();
  }

  /**
   * Returns the view's own Rect, so changes to it move the collage.
   */
  Rect getCollageRect() {
    return collageRect;
  }

  String getCollageSoundId() {
    return soundId;
  }

  int getCollageWidth() {
    return collageRect.width();
  }

  int getDefaultBorderColor() {
    return borderColor;
  }

  float getDefaultBorderWidthRatio() {
    return borderWidthRatio;
  }

  float getDefaultRoundCornerFactor() {
    return roundCornerFactor;
  }

  float getMarginFactor() {
    return marginFactor;
  }

  int getNumberOfHoleImages() {
    return holeImages.size();
  }

  /**
   * Paints the background, hole images, floating images and their borders, the frame, the dragged
   * hole image, the selection outline, the handles and the button, in that order, inside
   * collageRect.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (getWidth() == 0 || getHeight() == 0) {
      return;
    }

    int collageWidth = collageRect.width();
    int collageHeight = collageRect.height();
    Context context = getContext();
    long time = System.currentTimeMillis();
    // This local shadows the density field, which is reached as this.scale below.
    float scale = collageRenderer.getContentScale(background, backgroundShapes, frames);
    // Density is floored at 0.75 when sizing the background bitmap.
    float screenDensity = Math.max(0.75f, AndroidUtil.getDensity(getContext()));

    // Built lazily; setters null it to force a rebuild here.
    if (backgroundBitmap == null && background != null) {
      int outputCollageWidth = collageWidth;
      int outputCollageHeight = collageHeight;

      // With a frame the background covers only the content area inside it.
      if (background != null && background.getFrameId() != null) {
        outputCollageWidth = (int) (outputCollageWidth * scale);
        outputCollageHeight = (int) (outputCollageHeight * scale);
      }

      backgroundBitmap =
          collageRenderer.createBackgroundBitmap(context, background, layout,
              (int) (outputCollageWidth * screenDensity),
              (int) (outputCollageHeight * screenDensity), 0, backgroundShapes, textures);
    }
    // A frame is loaded either from a named file or, when it has no name, from a drawable resource
    // id.
    if (frameBitmap == null && background != null && background.getFrameId() != null) {
      String frameName = frames.getFrameName(getContext(), background.getFrameId());
      if (frameName == null) {
        int resId = frames.getResId(context, background.getFrameId());
        if (resId != -1) {
          frameBitmap =
              android.graphics.BitmapFactory.decodeResource(context.getResources(), resId);
        }
      } else {
        frameBitmap = ImageLoader.load(context, frameName, (int) (collageWidth * this.scale)).getBitmap();
      }
      // A missing frame is logged and drawing goes on without it; the load is tried again on the
      // next draw.
      if (frameBitmap == null) {

        HandledExceptionLoggerFactory.getLogger().logException(
            new IllegalStateException("Couldn't load frame bitmap for frame id ["
                + background.getFrameId() + "]"));
      }
    }

    // The hit map is refreshed before drawing so taps match what is shown.
    if (needsRedraw) {
      needsRedraw = false;
      renderColorMap();
    }

    canvas.save();
    canvas.clipRect(collageRect);

    // Top-left of the content area, inset by half of what the content scale removes.
    float collageX = collageRect.left + collageWidth * (1 - scale) / 2;
    float collageY = collageRect.top + collageHeight * (1 - scale) / 2;

    float holeScale = scale * (1 - areaShrinkFactor);
    float w = collageWidth * holeScale;
    float offsetX = collageWidth * (1 - holeScale) / 2;
    float offsetY = collageHeight * (1 - holeScale) / 2;

    if (backgroundBitmap != null) {

      // A background already at collage width is drawn without scaling.
      if (backgroundBitmap.getWidth() == collageWidth) {
        canvas.drawBitmap(backgroundBitmap, collageRect.left, collageRect.top, null);
      } else {
        matrix.reset();
        if (screenDensity != 1) {
          matrix.postScale(1f / screenDensity, 1f / screenDensity);
        }
        matrix.postTranslate(collageX, collageY);
        canvas.drawBitmap(backgroundBitmap, matrix, bitmapPaint);
      }

      // Stops at the shorter of the two lists when hole and layout counts differ.
      for (int i = 0; i < Math.min(holeImages.size(), layout.getHoles().size()); i++) {
        Hole hole = layout.getHoles().get(i);
        ImageInfo imageInfo = holeImages.get(i);
        // During a drag the selected hole shows holeDragBitmap in place of its normal bitmap.
        Bitmap bitmap =
            dragging && selectedHoleIndex_ == i ? holeDragBitmap : imageInfo.bitmap;
        if (bitmap != null) {
          float centerX = hole.getAdjustedCenterX(w) + offsetX + collageRect.left;
          float centerY = hole.getAdjustedCenterY(w) + offsetY + collageRect.top;
          matrix.reset();
          matrix.postTranslate(-0.5f * bitmap.getWidth(), -0.5f * bitmap.getHeight());
          // Hole bitmaps are rendered at collage size times density, so dividing by density brings
          // them back to view size.
          float bitmapScale = getHoleScale(hole) * (1 - areaShrinkFactor) / this.scale;
          matrix.postScale(bitmapScale, bitmapScale);

          matrix.postTranslate(centerX, centerY);
          canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
      }

      for (int i = 0; i < floatingImages.size(); i++) {
        // The dragged floating image follows the live gesture values, not its stored ratios.
        if (i == selectedFloatingIndex && dragging && draggedBitmap != null) {
          float dragOffsetX = gestureDetector.getTranslateX();
          float dragOffsetY = gestureDetector.getTranslateY();
          float currScale = gestureDetector.getScale();

          matrix.reset();
          matrix.postTranslate(-draggedBitmap.getWidth() / 2, -draggedBitmap.getHeight() / 2);
          matrix.postRotate(gestureDetector.applyRotation(imageRotation));
          matrix.postScale(imageScale * currScale, imageScale * currScale);
          float centerX = imageCenterX + dragOffsetX;
          float centerY = imageCenterY + dragOffsetY;
          matrix.postTranslate(centerX, centerY);
          canvas.drawBitmap(draggedBitmap, matrix, bitmapPaint);

          // The selection outline is moved with the dragged image.
          float currWidth = draggedBitmap.getWidth() * (imageScale * currScale);
          setSelectionTransform(currWidth, draggedBitmap.getHeight() * (imageScale * currScale),
              gestureDetector.applyRotation(imageRotation), centerX, centerY);
        } else {
          ImageInfo imageInfo = floatingImages.get(i);
          Bitmap bitmap = imageInfo.bitmap;
          if (bitmap != null) {
            Image image = imageInfo.image;
            float centerX = collageRect.left + collageRect.width() * image.getCenterXRatio();
            float centerY = collageRect.top + collageRect.height() * image.getCenterYRatio();
            matrix.reset();
            matrix.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
            matrix.postRotate(image.getRotate());

            // Example: width ratio 0.25 on an 800 px collage with a 400 px bitmap gives 0.5, so
            // 200 px on screen.
            float currBitmapScale = image.getWidthRatio() * collageWidth / bitmap.getWidth();
            matrix.postScale(currBitmapScale, currBitmapScale);
            matrix.postTranslate(centerX, centerY);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);

            // A per-image border ratio wins; otherwise photos use the global one and other types
            // have none. Example: ratio 0.02 on 800 px gives an 8 px stroke.
            float borderWidth = 0;
            if (image.hasBorderWidthRatio()) {
              borderWidth = 0.5f * collageWidth * image.getBorderWidthRatio();
            } else if (image.getType() == Image.TYPE_PHOTO) {
              borderWidth = 0.5f * collageWidth * borderWidthRatio;
            }
            if (borderWidth > 0) {
              borderPaint.setStyle(Paint.Style.STROKE);
              borderPaint.setStrokeWidth(borderWidth);
              int borderColor = this.borderColor;
              if (image.hasBorderColor()) {
                borderColor = image.getBorderColor();
              }
              // The alpha is forced to opaque whatever the stored color.
              borderPaint.setColor(0xFF000000 | borderColor);

              Crop crop = image.getCrop();

              // Without a crop the border follows the bitmap rectangle through the same matrix; a
              // crop's path gets its own scale, mirror, rotation and position.
              if (crop == null) {
                borderPath.reset();
                borderPath.moveTo(0, 0);
                borderPath.lineTo(bitmap.getWidth(), 0);
                borderPath.lineTo(bitmap.getWidth(), bitmap.getHeight());
                borderPath.lineTo(0, bitmap.getHeight());
                borderPath.close();

                borderPath.transform(matrix);
              } else {
                crop.getGeneralPath().copyToPath(borderPath);

                matrix.reset();
                matrix.postScale(bitmap.getWidth() / this.scale, bitmap.getWidth() / this.scale);
                if (image.isMirrored()) {
                  matrix.postScale(-1, 1);
                }
                matrix.postRotate(image.getRotate());
                matrix.postTranslate(centerX, centerY);
                borderPath.transform(matrix);
              }
              float pathEffectRadius = CollageRenderer.getCornerRadius(image, w, roundCornerFactor);
              borderPaint.setPathEffect(new CornerPathEffect(pathEffectRadius));
              canvas.drawPath(borderPath, borderPaint);
            }
          }
        }
      }
    }

    // The frame is scaled to the collage width and drawn over the images.
    if (frameBitmap != null) {
      matrix.reset();
      float frameScale = collageWidth / (float) frameBitmap.getWidth();
      matrix.postScale(frameScale, frameScale);
      matrix.postTranslate(collageRect.left, collageRect.top);
      canvas.drawBitmap(frameBitmap, matrix, bitmapPaint);
    }

    if (draggedBitmap != null) {
      float dragOffsetX = gestureDetector.getTranslateX();
      float dragOffsetY = gestureDetector.getTranslateY();
      float currScale = gestureDetector.getScale();
      // The hole image being dragged is drawn semi-transparent over the frame, positioned from the
      // hole center plus the live gesture offset.
      if (selectedHoleIndex_ >= 0 && dragging) {
        matrix.reset();
        ImageInfo imageInfo = holeImages.get(selectedHoleIndex_);
        matrix.postTranslate(-imageCenterX, -imageCenterY);

        float imageWidth = imageScale * currScale;
        collageRenderer.applyImageTransform(matrix, imageInfo.image, imageWidth);
        float newRotation = gestureDetector.applyRotation(imageRotation);
        matrix.postRotate(newRotation);

        float centerX = draggedHole.getAdjustedCenterX(w) + dragOffsetX + collageRect.left + offsetX;
        float centerY = draggedHole.getAdjustedCenterY(w) + dragOffsetY + collageRect.top + offsetY;
        matrix.postTranslate(centerX, centerY);

        canvas.drawBitmap(draggedBitmap, matrix, imagePaint);
      }
    }

    // The solid white outline with rounded corners goes under a grey dashed one, giving dashes
    // that show on any background.
    if (selectedHoleIndex_ >= 0 || selectedFloatingIndex >= 0) {
      selectionPaint.setPathEffect(combinedPathEffect.cornerEffect);
      unselectedPaint.setPathEffect(combinedPathEffect.getEffect());

      canvas.drawPath(selectionOutlinePath, selectionPaint);
      canvas.drawPath(selectionOutlinePath, unselectedPaint);
    }

    if (selectedHoleIndex_ >= 0 && layout.supportsHoleOverrides()) {
      for (int i = 0; i < layoutHandles.length; i++) {
        LayoutHandle h = layoutHandles[i];
        if (h != null) {
          drawHandle(canvas, h, draggedHandleIndex == i);
        }
      }
    }

    if (animStartTime > 0) {
      // Maps elapsed time over 180 ms to 0-1: after 90 ms the fraction is 0.5, which the
      // interpolator also maps to 0.5.
      float animTime = Range2F.map(0f, 180f, (int) (time - animStartTime), 0.0f, 1.0f);

      if (animTime >= 1) {
        animCenterX = animEndX;
        animCenterY = animEndY;
        animAlpha = animEndScale;
        animStartTime = 0;
      } else {
        float interpolatedFraction = interpolator.getInterpolation(animTime);
        animCenterX = Range2F.map(0.0f, 1.0f, interpolatedFraction, animStartX, animEndX);
        animCenterY = Range2F.map(0.0f, 1.0f, interpolatedFraction, animStartY, animEndY);
        animAlpha = Range2F.map(0.0f, 1.0f, interpolatedFraction, animStartScale, animEndScale);
        // Each frame of the animation schedules the next draw until it ends.
        invalidate();
      }
    }

    // The button circle and icon both scale with animAlpha.
    if (animAlpha > 0) {
      int circleColor = circleHighlighted ? highlightColor : accentColor;
      circlePaint.setColor(circleColor);
      float radius = handleSize * animAlpha;
      canvas.drawCircle(animCenterX, animCenterY, radius, circlePaint);
      matrix.reset();
      matrix.postTranslate(-iconBitmap.getWidth() / 2, -iconBitmap.getHeight() / 2);
      matrix.postScale(animAlpha, animAlpha);
      matrix.postTranslate(animCenterX, animCenterY);
      canvas.drawBitmap(iconBitmap, matrix, null);
    }
    canvas.restore();
  }

  /**
   * Handles the selection button, handle picking, swap mode and tap selection itself, and passes
   * the rest to the gesture detector.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int actionMasked = event.getActionMasked();
    // The whole touch whose down ends the ignoring (closing the image menu) is ignored.
    if (actionMasked == MotionEvent.ACTION_DOWN) {
      touchIgnored = ignoreTouchEvents;
    }
    if (ignoreTouchEvents || touchIgnored) {
      if (actionMasked == MotionEvent.ACTION_DOWN) {
        editorActivity.endIgnoreTouches();
      }
      return super.onTouchEvent(event);
    }
    float x = event.getX();
    float y = event.getY();
    if (actionMasked == MotionEvent.ACTION_DOWN) {
      touchDownX = x - collageRect.left;
      touchDownY = y - collageRect.top;
      if (touchDownX < 0 || touchDownY < 0 || touchDownX > collageRect.width()
          || touchDownY > collageRect.height()) {
        touchDownX = -1;
      }
      if (selectedHoleIndex_ >= 0 || selectedFloatingIndex >= 0) {
        // The button's hit area is a square of twice handleSize around its center.
        if (x >= animCenterX - handleSize && y >= animCenterY - handleSize
            && x <= animCenterX + handleSize && y <= animCenterY + handleSize) {
          playSoundEffect(SoundEffectConstants.CLICK);
          if (selectedHoleIndex_ >= 0) {
            editorActivity.showImageMenuForHoleImage(holeImages.get(selectedHoleIndex_).image,
                animCenterX - handleSize, animCenterY - handleSize, animCenterX + handleSize,
                animCenterY + handleSize);
          } else {
            editorActivity.showImageMenuForFloatingImage(
                floatingImages.get(selectedFloatingIndex).image, animCenterX - handleSize,
                animCenterY - handleSize, animCenterX + handleSize, animCenterY + handleSize);
          }
        }
      }
      pickLayoutHandle(x, y);
      if (!swapMode) {
        editorActivity.hideAllPanels();
      }
      // A drag left open by a missed up event is closed here and the button shown again.
      if (dragging) {
        dragging = false;
        animateButtonIn();
      }
    }
    // Swap mode bypasses the gesture detector and reports the event as handled.
    boolean handled = !swapMode ? gestureDetector.onTouchEvent(event) : true;
    if (actionMasked == MotionEvent.ACTION_UP) {
      // Releasing a handle ends the handle drag without changing the selection.
      if (draggedHandleIndex > -1) {
        draggedHandleIndex = -1;
      } else if (dragging) {
        clampTargetPosition();
        if (selectedFloatingIndex >= 0 || selectedHoleIndex_ >= 0) {
          animateButtonIn();
        }
        pushUndoState();
      } else if (swapMode) {
        hitTestHole(touchDownX, touchDownY);
        if (hoveredHoleIndex >= 0) {
          if (hoveredHoleIndex == selectedHoleIndex_) {
            editorActivity.hideAllPanels();
          } else {
            playSoundEffect(SoundEffectConstants.CLICK);
            swapSelectedHoleWith(hoveredHoleIndex);
          }
        }
      } else {
        int prevHoleIndex = selectedHoleIndex_;
        ImageInfo prevFloatingInfo =
            selectedFloatingIndex < 0 ? null : floatingImages.get(selectedFloatingIndex);
        selectHoleAt(touchDownX, touchDownY);
        ImageInfo newFloatingInfo =
            selectedFloatingIndex >= 0 ? floatingImages.get(selectedFloatingIndex) : null;
        // Tapping the same item again clears the selection; tapping empty space hides the button;
        // anything else shows it at the new item.
        if (selectedHoleIndex_ == prevHoleIndex && newFloatingInfo == prevFloatingInfo) {
          clearSelection();
        } else if (selectedFloatingIndex < 0 && selectedHoleIndex_ < 0) {
          animateButtonOut();
        } else {
          animateButtonIn();
        }
      }
      dragging = false;
      invalidate();
    }
    return handled;
  }

  /**
   * Restarts the dash animation, which stops itself while the view is hidden.
   */
  @Override
  protected void onVisibilityChanged(View view, int visibility) {
    if (visibility == View.VISIBLE) {
      Handler handler = getHandler();
      if (handler != null) {
        handler.post(redrawRunnable);
      }
    }
  }

  public void setFromTemplate(boolean fromTemplate, boolean addUndoState) {
    this.fromTemplate = fromTemplate;
    if (addUndoState) {
      pushUndoState();
    }
  }

  void setImageBorderColor(Image image, int color, boolean addUndoState) {
    ImageInfo imageInfo = findImageInfo(image);
    boolean changed = false;
    if (imageInfo != null) {
      Image infoImage = imageInfo.image;
      if (!infoImage.hasBorderColor() || infoImage.getBorderColor().intValue() != color) {
        infoImage.setBorderColor(color);
        // Only hole bitmaps have the border baked in; floating borders pick up the color at draw
        // time.
        if (!isFloatingInfo(imageInfo)) {
          reloadImage(imageInfo, false);
        }
        changed = true;
      }
    }
    if (changed) {
      invalidate();
      if (addUndoState) {
        pushUndoState();
      }
    }
  }

  /**
   * Pushes a state whenever addUndoState is set, whether or not the ratio changed.
   */
  void setImageBorderWidthRatio(Image image, float ratio, boolean addUndoState) {
    ImageInfo imageInfo = findImageInfo(image);
    boolean changed = false;
    if (imageInfo != null) {
      Image infoImage = imageInfo.image;
      if (!infoImage.hasBorderWidthRatio() || infoImage.getBorderWidthRatio().floatValue() != ratio) {
        infoImage.setBorderWidthRatio(ratio);
        if (!isFloatingInfo(imageInfo)) {
          reloadImage(imageInfo, false);
        }
        changed = true;
      }
    }
    if (changed) {
      invalidate();
    }
    if (addUndoState) {
      pushUndoState();
    }
  }

  /**
   * Only floating images take a crop; adding the first crop also resets rotation and mirroring.
   */
  void setImageCrop(Image image, Crop crop, boolean addUndoState) {
    ImageInfo imageInfo = findImageInfo(image);
    if (imageInfo != null && isFloatingInfo(imageInfo)) {
      Image infoImage = imageInfo.image;
      if (infoImage.getCrop() == null || !infoImage.getCrop().equals(crop)) {
        if (infoImage.getCrop() == null) {
          infoImage.setRotate(0);
          infoImage.setMirrored(false);
        }
        infoImage.setCrop(crop);
        loadFloatingImage(imageInfo, false);
        clearSelection();
        needsRedraw = true;
        invalidate();
        if (addUndoState) {
          pushUndoState();
        }
      }
    }
  }

  void setIgnoreTouchEvents(boolean ignoreTouchEvents) {
    this.ignoreTouchEvents = ignoreTouchEvents;
  }

  public void setOnUndoStackSateChangeListener(OnUndoStackSateChangeListener listener) {
    undoListener = listener;
  }

  /**
   * Swap mode hides the button; leaving it shows the button again if something is still selected.
   */
  void setSwapMode(boolean swapMode) {
    if (this.swapMode != swapMode) {
      this.swapMode = swapMode;
      if (swapMode) {
        animateButtonOut();
      } else if (selectedFloatingIndex >= 0 || selectedHoleIndex_ >= 0) {
        animateButtonIn();
      }
      invalidate();
    }
  }

  /**
   * Corner rounding is baked into both hole and floating bitmaps, so either kind is re-rendered at
   * once.
   */
  void setImageRoundCornerFactor(Image image, float factor, boolean addUndoState) {
    ImageInfo imageInfo = findImageInfo(image);
    boolean changed = false;
    if (imageInfo != null) {
      Image infoImage = imageInfo.image;
      if (!infoImage.hasRoundCornerFactor()
          || infoImage.getRoundCornerFactor().floatValue() != factor) {
        infoImage.setRoundCornerFactor(factor);
        reloadImage(imageInfo, false);
        changed = true;
      }
    }
    if (changed) {
      invalidate();
    }
    if (addUndoState) {
      pushUndoState();
    }
  }

  /**
   * A selected new image is rendered on the calling thread so its bitmap exists for the selection
   * outline and button; otherwise it loads in the background.
   */
  void addFloatingImage(Image image, boolean select, boolean addUndoState) {
    ImageInfo imageInfo = new ImageInfo(image);
    floatingImages.add(imageInfo);
    sortFloatingImages();
    if (select) {
      reloadImage(imageInfo, false);
      selectFloatingImage(floatingImages.indexOf(imageInfo));
      clampTargetPosition();
      animateButtonIn();
    } else {
      executor.submit(new BackgroundFloatingImageLoader(getContext(), imageInfo));
    }
    needsRedraw = true;
    invalidate();
    if (addUndoState) {
      pushUndoState();
    }
  }

  /**
   * At the baseline position the saved marker is cleared.
   */
  public void markSaved() {
    if (undoPosition <= 1) {
      savedUndoState = null;
    } else {
      savedUndoState = undoStates.get(undoPosition - 1);
    }
  }

  /**
   * Collections.sort is stable, so images on the same layer keep their relative order.
   */
  void sortFloatingImages() {
    Collections.sort(floatingImages, imageLayerComparator);
  }

  /**
   * For a floating image these are in view pixels and view coordinates; for a hole image the
   * center is in draggedBitmap pixels and the scale includes the hole scale.
   */
  private float imageScale;
  private float imageRotation;
  private float imageCenterX;
  private float imageCenterY;
  private Hole draggedHole;

  /**
   * The outline height follows the bitmap aspect: width ratio 0.5 on 800 px with a 1000x500 bitmap
   * gives a 400 x 200 outline.
   */
  private void updateSelectionRect(Image image, Bitmap bitmap) {
    float strokeWidth = image.getWidthRatio() * collageRect.width();
    setSelectionTransform(strokeWidth, bitmap.getHeight() * strokeWidth / bitmap.getWidth(),
        image.getRotate(),
        collageRect.left + image.getCenterXRatio() * collageRect.width(),
        collageRect.top + image.getCenterYRatio() * collageRect.height());
  }

  /**
   * Bitmap of the selected image used while dragging; for floating images it is the ImageInfo's
   * own bitmap.
   */
  private Bitmap draggedBitmap;

  /**
   * The width at which the hole's image shows over draggedBitmap's pixels, before the hole scale.
   * A width ratio of 0 covers the hole, as CollageRenderer draws it.
   */
  private float getDraggedImageWidth(Image image, Hole hole) {
    // With width ratio 0 the image covers the hole: a hole 0.25 wide and 0.5 high on 800 px gives
    // holeWidth 200, and a 1000x500 bitmap needs 200 * 2 * 2 = 800 px wide to fill the 400 px
    // height.
    float holeWidth = collageRect.width()
        * collageRenderer.getContentScale(background, backgroundShapes, frames) * hole.getWidth();
    return image.getWidthRatio() > 0 ? image.getWidthRatio() * holeWidth : Math.max(holeWidth,
        holeWidth * hole.getHeight() / hole.getWidth() * draggedBitmap.getWidth() / draggedBitmap.getHeight());
  }

  /**
   * Converts the image's stored ratios into draggedBitmap pixels, scaled by the given hole scale.
   */
  private void setDraggedImageTransform(Image image, float bitmapTargetSize, float scale) {
    imageScale = bitmapTargetSize / draggedBitmap.getWidth() * scale;
    imageRotation = image.getRotate();
    imageCenterX = image.getCenterXRatio() * draggedBitmap.getWidth();
    imageCenterY = image.getCenterYRatio() * draggedBitmap.getHeight();
  }

  /**
   * Renders a hole bitmap on the worker thread and assigns it to the ImageInfo, then invalidates
   * from that thread.
   */
  private class BackgroundHoleImageLoader implements Runnable {

    /**
     * Volatile so the UI thread sees when the worker begins, since a started loader can no longer
     * take newer settings.
     */
    private volatile boolean started = false;
    private Context context;
    private ImageInfo info;
    private Hole hole;

    BackgroundHoleImageLoader(Context context, EditorView.ImageInfo info, Hole hole) {
      this.context = context;
      this.info = info;
      this.hole = hole;
    }

    @Override
    public void run() {
      // Marked before rendering so any request arriving during the render queues a fresh loader.
      started = true;
      // Reads the view's shape, border and corner settings when it runs, not when it was queued,
      // so it renders the latest values.
      info.bitmap =
          collageRenderer.renderHoleImageBitmap(context, background.getShapeId(), background.getFrameId(),
              info.image, hole, (int) (collageRect.width() * scale),
              (int) (collageRect.height() * scale), borderWidthRatio, borderColor, roundCornerFactor,
              getDocumentFilesPath(), backgroundShapes, frames, stickers, bitmapCache, false);
      postInvalidate();
    }
  }

  /**
   * Renders a floating bitmap on the worker thread.
   */
  private class BackgroundFloatingImageLoader implements Runnable {

    private Context context;
    private ImageInfo info;

    BackgroundFloatingImageLoader(Context context, ImageInfo info) {
      this.context = context;
      this.info = info;
    }

    @Override
    public void run() {
      info.bitmap =
          collageRenderer.createFloatingImageBitmap(context, info.image, (int) (collageRect.width() * scale),
              (int) (collageRect.height() * scale), roundCornerFactor, getDocumentFilesPath(),
              stickers);
      // The hit map sizes floating images from their bitmap, so it must be rebuilt once the bitmap
      // arrives.
      needsRedraw = true;
      postInvalidate();
    }
  }

  /**
   * Holds the animated dash and the optional corner rounding for the selection outline.
   */
  private static class CombinedPathEffect {
    DashPathEffect dashEffect = null;
    CornerPathEffect cornerEffect = null;

    public PathEffect getEffect() {
      if (cornerEffect != null && dashEffect != null) {
        // ComposePathEffect applies the inner effect first, so corners are rounded before the
        // dashes are laid along the path; a new object is built on each call.
        return new ComposePathEffect(dashEffect, cornerEffect);
      } else if (dashEffect != null) {
        return dashEffect;
      }
      return cornerEffect;
    }

    public void setCornerEffect(CornerPathEffect cornerEffect) {
      this.cornerEffect = cornerEffect;
    }

    public void setDashEffect(DashPathEffect dashEffect) {
      this.dashEffect = dashEffect;
    }
  }

  public interface OnUndoStackSateChangeListener {
    void onUndoStackChanged();
  }

  /**
   * Pairs an Image with its current bitmap, which may be null until a loader assigns it.
   */
  static class ImageInfo {
    Image image;
    Bitmap bitmap;
    /**
     * The last hole loader queued for this image, used to skip queueing a duplicate.
     */
    BackgroundHoleImageLoader holeLoader = null;

    ImageInfo(Image image) {
      this.image = image;
    }

    ImageInfo(Image image, Bitmap bitmap) {
      this.image = image;
      this.bitmap = bitmap;
    }
  }

  /**
   * Ascending layer order: lower layers sort first and draw beneath higher ones.
   */
  private Comparator<ImageInfo> imageLayerComparator = new Comparator<ImageInfo>() {

    @Override
    public int compare(ImageInfo lhs, ImageInfo rhs) {
      return lhs.image.getLayer() - rhs.image.getLayer();
    }
  };

  /**
   * A resize handle's screen position, its edge position in layout units with -1 on the unused
   * axis, and the holes found on that edge.
   */
  private static class LayoutHandle {
    float x;
    float y;
    float holeCenterX;
    float holeCenterY;
    boolean horizontal;
    Set<Integer> holeIndices;

    public LayoutHandle(float x, float y, float holeCenterX, float holeCenterY, boolean horizontal) {
      this.x = x;
      this.y = y;
      this.holeCenterX = holeCenterX;
      this.holeCenterY = holeCenterY;
      this.horizontal = horizontal;
    }
  }

  /**
   * Snapshot of everything an undo restores; the layout is shared by reference, while the images
   * and background are clones.
   */
  static class UndoState {
    List<Image> holeImages;
    List<Image> floatingImages;
    Layout layout;
    long timestamp;
    Background background;
    float marginFactor;
    float areaShrinkFactor;
    float roundCornerFactor;
    float borderWidthRatio;
    int borderColor;
    String soundId;
    String animationId;
    boolean fromTemplate;

    UndoState() {
      // Creation time used by pushUndoState to merge changes made within 500 ms of each other.
      timestamp = System.currentTimeMillis();
      holeImages = new ArrayList<Image>();
      floatingImages = new ArrayList<Image>();
    }
  }
}
