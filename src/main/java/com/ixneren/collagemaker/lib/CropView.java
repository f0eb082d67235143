/*
 * Shows a bitmap under a dimmed overlay with a hole for the crop region, and lets the user pan,
 * pinch and rotate the image beneath it. The stored image transform is a center given as a
 * fraction of the bitmap's width and height, a scale in view pixels per bitmap pixel, and a
 * rotation in degrees. MoveScaleRotateGestureDetector supplies the gesture in progress: onDraw
 * layers it on top of the stored values, and onGestureEnded folds it into them. In rectangle mode,
 * four corner handles drag the crop edges; other shapes are drawn at 60% of the view width with no
 * handles. setCrop must supply the image name before the bitmap loads, and getCropData turns the
 * current state back into a Crop.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.GeneralPath;
import com.ixneren.common.android.MoveScaleRotateGestureDetector;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.android.collagemaker.ImageLoader;
import com.ixneren.common.android.media.model.Crop;
import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a bitmap and allows the user to move, scale and rotate it under a crop frame.
 */
public class CropView extends View implements MoveScaleRotateGestureDetector.OnGestureListener {

	/**
	 * Requested at min(width, height) of the view, or replaced by the enlarged placeholder when
	 * loading yields nothing.
	 */
	private Bitmap	bitmap;

	private String  imageName;

	private Paint   bitmapPaint = new Paint();

	/**
	 * The point of the bitmap, as a fraction of its width, that is drawn at the view center; 0.5
	 * means the middle.
	 */
	private float   imageCenterX = 0.5f;

	private float   imageCenterY = 0.5f;

	/**
	 * View pixels per bitmap pixel, before any live gesture scale is applied.
	 */
	private float   imageScale = 1;

	private float   imageRotation = 0;

	/**
	 * Copied into imageRotation on every setupImageAndCrop; a stored crop's rotation replaces it
	 * when one is restored.
	 */
	private float   initialRotation = 0;

	/**
	 * Scratch matrix shared by drawing, gesture commit, overlay building and getCropData; each
	 * user resets it first, so no state carries between calls.
	 */
	private Matrix  imageMatrix = new Matrix();

	/**
	 * Crop shape in normalized units; the default unit square spans -0.5 to 0.5 around the origin.
	 */
	private GeneralPath shapePath;

	/**
	 * Scratch vector for Matrix.mapVectors, so no array is allocated per frame.
	 */
	private float[] tempPoint = { 0, 0 };

	private Paint    dimPaint;

	private Paint    outlinePaint;

	private Paint   handlePaint;

	/**
	 * Crop rectangle edges in view pixels; only rectangle mode reads them.
	 */
	private float   cropLeft;
	private float   cropTop;
	private float   cropRight;
	private float   cropBottom;

	/**
	 * Serves as the drawn circle radius, as the half-size of the square hit area, and as the
	 * margin in the edge clamps.
	 */
	private float   handleRadius;

	/**
	 * Holds four corner points in rectangle mode and is empty in shape mode, which removes both
	 * handle drawing and handle hit tests.
	 */
	private List<PointF>   handlePoints;

	/**
	 * Index into handlePoints of the handle being dragged, or -1 when none is.
	 */
	private int     selectedHandle = -1;

	/**
	 * Pointer position at the last applied handle move, so each MOVE adds only the delta since
	 * then.
	 */
	private float   touchX;
	private float   touchY;

	private MoveScaleRotateGestureDetector gestureDetector;

	private boolean isRectMode = true;

	/**
	 * Stored crop from setCrop, restored when setupImageAndCrop runs with preserveCrop.
	 */
	private Crop crop;

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaints(context);

	}

	/**
	 * Must run after rebuildOverlay has reset cropPath and added the outer frame; under EVEN_ODD
	 * this rectangle becomes the undimmed hole. Handle indices follow the corner order that
	 * onTouchEvent relies on, and the list is rebuilt only when shape mode has left it with a size
	 * other than four.
	 */
	private void updateRectCrop() {
		cropPath.moveTo(cropLeft, cropTop);
		cropPath.lineTo(cropRight, cropTop);
		cropPath.lineTo(cropRight, cropBottom);
		cropPath.lineTo(cropLeft, cropBottom);
		cropPath.close();

		if (handlePoints.size() != 4) {
			handlePoints.clear();
			for (int i = 0; i<4; i++) {
				handlePoints.add(new PointF());
			}
		}

		handlePoints.get(0).set(cropLeft, cropTop);
		handlePoints.get(1).set(cropRight, cropTop);
		handlePoints.get(2).set(cropRight, cropBottom);
		handlePoints.get(3).set(cropLeft, cropBottom);
	}

	/**
	 * Scales the normalized shape by 0.6 times the view width on both axes and centers it on the
	 * view, so in a 1000px-wide view the unit square becomes a 600px square. Clearing handlePoints
	 * leaves shapes without draggable handles.
	 */
	private void buildShapeCrop() {
		float maxSize = getWidth() * 0.6f;

		shapeCropPath.reset();
		shapePath.copyToPath(shapeCropPath);
		imageMatrix.reset();
		imageMatrix.postScale(maxSize, maxSize);
		imageMatrix.postTranslate(getWidth()/2, getHeight()/2);
		shapeCropPath.transform(imageMatrix);

		cropPath.addPath(shapeCropPath);

		handlePoints.clear();

	}

	/**
	 * Outer frame plus crop contour; filled with dimPaint and stroked with outlinePaint.
	 */
	private Path cropPath = new Path();
	private Path shapeCropPath = new Path();

	/**
	 * The outer rectangle reaches 20px past every view edge, so its own contour falls off-screen
	 * and only the crop contour shows the dashed outline.
	 */
	private void	rebuildOverlay() {
		cropPath.reset();

		// EVEN_ODD leaves the area inside the crop contour unfilled, so the image there is not
		// dimmed.
		cropPath.setFillType(Path.FillType.EVEN_ODD);
		int vertMargin = 20;
		int horzMargin = vertMargin;
		int r = getWidth() + horzMargin;
		int b = getHeight() + vertMargin;
		int l = -horzMargin;
		int t = -vertMargin;
		cropPath.moveTo(l, t);
		cropPath.lineTo(r, t);
		cropPath.lineTo(r, b);
		cropPath.lineTo(l, b);
		cropPath.close();

		if (isRectMode) {
			updateRectCrop();
		} else {
			buildShapeCrop();
		}
	}

	/**
	 * Also creates the gesture detector and the handle list, which onTouchEvent and rebuildOverlay
	 * use; the constructor runs it before either can be called.
	 */
	private void initPaints(Context context) {
		gestureDetector = new MoveScaleRotateGestureDetector(context, this);

		bitmapPaint.setFilterBitmap(true);


		handlePoints = new ArrayList<>();

		dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dimPaint.setStyle(Paint.Style.FILL);
		dimPaint.setColor(0xa0333333);

		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(UnitsHelper.dpToPixels(context, 1));
		outlinePaint.setColor(Color.WHITE);
		float dashSize = UnitsHelper.dpToPixels(context, 5);
		// The dash and the gap are equal, each 5dp.
		outlinePaint.setPathEffect(new DashPathEffect(new float[]{ dashSize, dashSize}, 0));

		handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handlePaint.setStyle(Paint.Style.FILL);

		handleRadius = UnitsHelper.dpToPixels(context, 24);
	}

	/**
	 * When the loader returns no bitmap, the placeholder resource is scaled up tenfold, so a
	 * bitmap always exists for the scale math in setupImageAndCrop.
	 */
	private void loadCropBitmap() {
		int bitmapSize = Math.min(getWidth(), getHeight());
		bitmap = ImageLoader.load(getContext(), imageName, bitmapSize).getBitmap();

		if (bitmap == null) {
			Matrix m = new Matrix();

			Bitmap src = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.crop_placeholder);

			float scale = 10;
			m.postScale(scale, scale);

			bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
		}
	}

	/**
	 * With preserveCrop, the image transform is restored from the stored crop, or centered and
	 * fitted when none exists. Without it (from setShape), only the crop frame is recomputed and
	 * the image stays where it is. For example, 1:2 bounds in an 800x1200 view give top 300,
	 * bottom 900, half-width 0.5*1200*0.5*0.5 = 150, so left is 250 and right is 550: a 300x600
	 * frame.
	 */
	private void setupImageAndCrop(boolean preserveCrop) {
		int w = getWidth();
		int h = getHeight();

		imageRotation = initialRotation;

		if (shapePath == null) {
			//no crop, use defaults
			cropTop = h * .25f;
			cropBottom = h * .75f;
			cropLeft = w * .25f;
			cropRight = w * .75f;

			imageCenterX = 0.5f;
			imageCenterY = 0.5f;

			// Fit scale: a 2000x1000 bitmap in a 1000x800 view gives min(0.5, 0.8) = 0.5, so the
			// whole bitmap is visible.
			imageScale = Math.min((float)getWidth() /bitmap.getWidth(), (float) getHeight() /bitmap.getHeight());

			isRectMode = true;
		} else {
			isRectMode = shapePath.isRectangle();

			RectF bounds = shapePath.getBounds();

			float shapeWidth;

			if (isRectMode) {
				if (bounds.height() > bounds.width()) {
					cropTop = h * .25f;
					cropBottom = h * .75f;
					float cropMidWidth = 0.5f * h * (bounds.width() / bounds.height());
					cropMidWidth *= 0.5f;
					cropLeft = w * .5f - cropMidWidth;
					cropRight = w * .5f + cropMidWidth;
				} else {
					cropLeft = w * .25f;
					cropRight = w * .75f;
					float cropMidHeight = 0.5f * w * (bounds.height() / bounds.width());
					cropMidHeight *= 0.5f;
					cropTop = h * .5f - cropMidHeight;
					cropBottom = h * .5f + cropMidHeight;
				}

				// The view-pixel width that one normalized shape unit maps to; a stored crop scale
				// is measured in these units.
				shapeWidth = cropRight - cropLeft;
			} else {
				shapeWidth = getWidth() * 0.6f;
			}
			if (preserveCrop && crop != null) {
				imageCenterX = crop.getImageCenterX();
				imageCenterY = crop.getImageCenterY();
				imageRotation = crop.getImageRotate();

				// Inverse of s = bw / w in getCropData: a shape width of 300, a stored scale of 2
				// and a 600px-wide bitmap give imageScale 1, so the bitmap spans twice the crop
				// width.
				imageScale = shapeWidth * crop.getImageScale() / bitmap.getWidth();
			} else if (preserveCrop) {
				imageCenterX = 0.5f;
				imageCenterY = 0.5f;

				imageScale = Math.min((float)getWidth() /bitmap.getWidth(), (float) getHeight() /bitmap.getHeight());
			}
		}

		rebuildOverlay();
		invalidate();
	}

	/**
	 * Converts the final screen-space drag into the image's unrotated frame, then into a change of
	 * the normalized center. The center moves opposite the drag: a 100px drag right at scale 0.5
	 * on a 1000px-wide bitmap subtracts 100/0.5/1000 = 0.2. The scale is updated before the
	 * division, which matches onDraw, where the drag is applied after scaling by imageScale times
	 * the gesture scale.
	 */
	@Override
	public void onGestureEnded(MoveScaleRotateGestureDetector detector) {
		// commit the finished gesture into the stored image transform
		float mdx = detector.getTranslateX();
		float mdy = detector.getTranslateY();

		float sdxy = detector.getScale();
		float sr = detector.getRotation();
		float rotation = imageRotation + sr;

		// Uses the same total rotation as onDraw, so the committed transform reproduces the last
		// drawn frame.
		if (rotation != 0 && (mdx != 0 || mdy != 0)) {
			imageMatrix.reset();
			imageMatrix.postRotate(-rotation);
			tempPoint[0] = mdx;
			tempPoint[1] = mdy;
			imageMatrix.mapVectors(tempPoint);
			mdx = tempPoint[0];
			mdy = tempPoint[1];
		}

		imageRotation += sr;
		imageScale *= sdxy;
		imageCenterX -= (mdx / imageScale / bitmap.getWidth());
		imageCenterY -= (mdy / imageScale / bitmap.getHeight());

		invalidate();
	}

	/**
	 * onDraw reads the live detector values itself, so a redraw is all that is needed.
	 */
	@Override
	public void onGestureChanged(MoveScaleRotateGestureDetector detector) {
		invalidate();
	}

	/**
	 * Rectangle mode describes the crop as a rectangle of width 1 and height h/w, plus the crop
	 * center's offset from the view center. Shape mode reuses shapePath, which is centered on the
	 * view, so the offset stays 0. Only the committed transform is used; a gesture still in
	 * progress is not included.
	 */
	public Crop getCropData() {

		GeneralPath gp;
		float w;
		float cx = 0;
		float cy = 0;

		if (isRectMode) {
			float h = cropBottom - cropTop;
			w = cropRight - cropLeft;

			gp = new GeneralPath();
			// Half the height in units of the width: a 300x600 crop gives 1, so the shape spans
			// -0.5..0.5 by -1..1.
			float ratio = (h / w) / 2;

			gp.moveTo(-0.5f, -ratio);
			gp.lineTo(0.5f, -ratio);
			gp.lineTo(0.5f, ratio);
			gp.lineTo(-0.5f, ratio);
			gp.close();

			cx = (cropRight + cropLeft) / 2;
			cy = (cropBottom + cropTop) / 2;

			cx -= (getWidth() / 2);
			cy -= (getHeight() / 2);
		} else {
			w = getWidth() * 0.6f;
			gp = shapePath;

			RectF bounds = shapePath.getBounds();
			float imageWidth = bounds.width() * w;
			float imageHeight = bounds.height() * w;
		}

		float bw = imageScale * (float)bitmap.getWidth();
		float bh = imageScale * (float)bitmap.getHeight();
		// Displayed bitmap width per crop width: a 1000px bitmap at scale 0.6 is 600px wide, and a
		// 300px crop gives s = 2.
		float s = bw / w;

		float rotation = imageRotation;
		// Rotates the pixel offset into the image's unrotated frame, as onGestureEnded does with
		// drag vectors.
		if (rotation != 0) {
			imageMatrix.reset();
			imageMatrix.postRotate(-rotation);
			tempPoint[0] = cx;
			tempPoint[1] = cy;
			imageMatrix.mapVectors(tempPoint);
			cx = tempPoint[0];
			cy = tempPoint[1];
		}
		// Dividing by the displayed size turns the pixel offset into a fraction of the bitmap,
		// matching imageCenterX/Y units.
		cx = imageCenterX + (cx / bw);
		cy = imageCenterY + (cy / bh);

		return new Crop(gp.copy(), cx, cy, s, rotation);
	}

	/**
	 * A null crop gets a default unit square, which is a rectangle. When the view has no size yet,
	 * loading waits for onSizeChanged, which still finds the imageName set here.
	 */
	public void setCrop(String  imageName, float initialRotation, Crop crop) {
		this.imageName = imageName;
		this.initialRotation = initialRotation;
		this.crop = crop;
		if (crop == null) {
			shapePath = new GeneralPath();
			shapePath.moveTo(-0.5f, -0.5f);
			shapePath.lineTo(0.5f, -0.5f);
			shapePath.lineTo(0.5f, 0.5f);
			shapePath.lineTo(-0.5f, 0.5f);
			shapePath.close();

		} else {
			shapePath = crop.getGeneralPath();
		}

		if (getWidth() > 0 && getHeight() > 0) {
			loadCropBitmap();
			setupImageAndCrop(true);
		}
	}

	/**
	 * Matrix order: move the chosen center point to the origin, apply the stored scale times the
	 * gesture scale, apply the gesture drag, rotate, then move the origin to the view center. The
	 * dimmed overlay, the handles and the outline are drawn on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			// apply the gesture in progress on top of the stored transform
			float gestureMdx = gestureDetector.getTranslateX();
			float gestureMdy = gestureDetector.getTranslateY();

			float gestureSdxy = gestureDetector.getScale();
			float gestureSr = gestureDetector.getRotation();
			float rotation = imageRotation + gestureSr;

			float mdx = gestureMdx;
			float mdy = gestureMdy;
			// The drag is rotated by -rotation here, so the later postRotate(rotation) turns it
			// back into the raw screen-space drag.
			if (rotation != 0 && (gestureMdx != 0 || gestureMdy != 0)) {
				imageMatrix.reset();
				imageMatrix.postRotate(-rotation);
				tempPoint[0] = gestureMdx;
				tempPoint[1] = gestureMdy;
				imageMatrix.mapVectors(tempPoint);
				mdx = tempPoint[0];
				mdy = tempPoint[1];
			}

			imageMatrix.reset();
			imageMatrix.postTranslate(-imageCenterX * bitmap.getWidth(),  -imageCenterY * bitmap.getHeight());
			imageMatrix.postScale(imageScale * gestureSdxy, imageScale * gestureSdxy);
			imageMatrix.postTranslate(mdx, mdy);
			imageMatrix.postRotate(rotation);
			imageMatrix.postTranslate(getWidth()/2, getHeight()/2);

			canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
		}

		// Drawn after the bitmap so the image outside the crop hole is darkened.
		canvas.drawPath(cropPath, dimPaint);

		for (int i=0; i<handlePoints.size(); i++) {
			PointF pt = handlePoints.get(i);
			// draw handle
			if (i == selectedHandle) {
				handlePaint.setColor(0xc0ffd980);

			} else {
				handlePaint.setColor(0xa0017fa8);
			}

			canvas.drawCircle(pt.x, pt.y, handleRadius, handlePaint);
		}

		if (selectedHandle >= 0) {
			outlinePaint.setColor(0xffffd980);
		} else {
			outlinePaint.setColor(0xffffffff);
		}
		canvas.drawPath(cropPath, outlinePaint);

	}

	/**
	 * Zero sizes are skipped because the bitmap request size, the fit scale and the crop layout
	 * all derive from the view size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (w != 0 && h != 0) {
			loadCropBitmap();
			setupImageAndCrop(true);
			rebuildOverlay();
		}
	}

	/**
	 * A DOWN within handleRadius of a corner on both axes selects that handle and consumes the
	 * event. MOVE shifts the two edges that the corner owns, and UP releases the handle. Without a
	 * selected handle, events go to the gesture detector. While a handle is selected, any other
	 * action returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		float x = event.getX();
		float y = event.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			selectedHandle = -1;
			for (int i=0; i< handlePoints.size(); i++) {
				PointF pt = handlePoints.get(i);
				if (Math.abs(pt.x - x) <= handleRadius && Math.abs(pt.y - y) <= handleRadius) {
					selectedHandle = i;
					touchX = x;
					touchY = y;
					invalidate();
					return true;
				}
			}
		} else if (action == MotionEvent.ACTION_UP && selectedHandle >= 0) {
			selectedHandle = -1;
			invalidate();
			return true;
		} else if (action == MotionEvent.ACTION_MOVE && selectedHandle >= 0) {

			float dx = x - touchX;
			float dy = y - touchY;

			// handles are the corners: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left
			if (selectedHandle == 0 || selectedHandle == 1) {
				cropTop += dy;
				// Keeps the top edge at least handleRadius from the view top and at least two
				// radii above the bottom. With a 48px radius and the bottom at 500, the top stays
				// within 48..404.
				cropTop = Range2F.clamp(cropTop, handleRadius, cropBottom - handleRadius * 2);
				// The reference is updated only on axes this handle moves, so each delta stays
				// incremental.
				touchY = y;
			}

			if (selectedHandle == 2 || selectedHandle == 3) {
				cropBottom += dy;
				cropBottom = Range2F.clamp(cropBottom, cropTop + handleRadius * 2, getHeight() - handleRadius);
				touchY = y;
			}
			if (selectedHandle == 0 || selectedHandle == 3) {
				cropLeft += dx;
				cropLeft = Range2F.clamp(cropLeft, handleRadius, cropRight - handleRadius * 2);
				touchX = x;
			}
			if (selectedHandle == 1 || selectedHandle == 2) {
				cropRight += dx;
				cropRight = Range2F.clamp(cropRight, cropLeft + handleRadius * 2, getWidth() - handleRadius);
				touchX = x;
			}

			// Rebuilds the overlay so cropPath and the handle points follow the new edges.
			rebuildOverlay();
			invalidate();
			return true;
		}

		if (selectedHandle >= 0 || gestureDetector == null) {
			return false;
		}

		return gestureDetector.onTouchEvent(event);

	}

	/**
	 * Rectangle shapes are ignored while already in rectangle mode, so the user's dragged frame
	 * survives. Other shapes replace shapePath and recompute only the frame, without resetting the
	 * image transform.
	 */
	public void setShape(GeneralPath shape) {
		if (shape.isRectangle() && isRectMode) {
			return;
		}

		shapePath = shape;
		if (getWidth() > 0 && getHeight() > 0) {
			setupImageAndCrop(false);
		}
	}
}
