package com.ixneren.common.android.collagemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ixneren.common.Callbacks;
import com.ixneren.common.android.BitmapUtil;
import com.ixneren.common.android.bitmaps.BitmapMemoryCache;
import com.ixneren.common.android.collagemaker.model.Background;
import com.ixneren.common.android.collagemaker.model.BackgroundShape;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Frame;
import com.ixneren.common.android.collagemaker.model.Hole;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.collagemaker.model.StickerProvider;
import com.ixneren.common.android.collagemaker.model.Texture;
import com.ixneren.common.android.media.model.Crop;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Draws collages and their parts. A collage is square; its layout's holes sit in the hole area,
 * which is the content area (inside the frame) shrunk by the area shrink factor.
 */
public class CollageRenderer {
	/**
	 * The gap a margin factor of 1 leaves around a hole, in layout units.
	 */
	private static final float MAX_MARGIN = 0.05f;
	/**
	 * The corner radius at round corner factor 1, as a share of the hole area side.
	 */
	private static final float MAX_CORNER_RADIUS = 0.1f;
	private static final float LOAD_TOLERANCE = 0.4f;
	/**
	 * Edges closer than this, in layout units, are the same edge.
	 */
	private static final float EDGE_TOLERANCE = 0.005f;
	/**
	 * The smallest side a resized hole may keep, in layout units.
	 */
	private static final float MIN_HOLE_SIZE = 0.05f;

	/**
	 * The share of the collage side left for content inside the frame.
	 */
	public float getContentScale(Background background, BackgroundShapeProvider backgroundShapes, FrameProvider frames) {
		return getContentScale(background.getFrameId(), frames);
	}

	private static float getContentScale(String frameId, FrameProvider frames) {
		Frame frame = frameId == null ? null : frames.getById(frameId);
		return frame == null ? 1 : frame.getContentScale();
	}

	/**
	 * How much a hole shrinks around its centre to leave the margin.
	 */
	public static float getHoleScale(Hole hole, float marginFactor) {
		float side = Math.min(hole.getWidth(), hole.getHeight());
		return Math.max(0, 1 - marginFactor * MAX_MARGIN / side);
	}

	/**
	 * The image's own round corner factor wins over the collage's.
	 */
	public static float getCornerRadius(Image image, float size, float roundCornerFactor) {
		float factor = image.hasRoundCornerFactor() ? image.getRoundCornerFactor() : roundCornerFactor;
		return factor * size * MAX_CORNER_RADIUS;
	}

	/**
	 * Renders the whole collage as a width x width bitmap.
	 *
	 * @param bgColor the colour outside the background shape
	 * @param progressCallback optional; gets the share of images drawn, in percent
	 */
	public Bitmap renderCollage(Context context, Collage collage, int width, int bgColor, String documentDir,
								LayoutProvider layouts, BackgroundShapeProvider backgroundShapes, FrameProvider frames,
								TextureProvider textures, StickerProvider stickers,
								Callbacks.Callback<Integer> progressCallback) {
		Layout layout = layouts.getLayoutOf(collage);
		Background background = collage.getBackground();
		Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(bgColor);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

		float contentScale = getContentScale(background, backgroundShapes, frames);
		int contentSize = Math.round(width * contentScale);
		float contentOffset = (width - contentSize) / 2f;
		canvas.drawBitmap(createBackgroundBitmap(context, background, layout, contentSize, contentSize, bgColor,
				backgroundShapes, textures), contentOffset, contentOffset, paint);

		float areaShrink = 1 - collage.getAreaShrinkFactor();
		float area = width * contentScale * areaShrink;
		float offset = (width - area) / 2;
		List<Image> holeImages = collage.getImagesInHoles();
		List<Hole> holes = layout.getHoles();
		int holeCount = Math.min(holeImages.size(), holes.size());
		int total = holeCount + collage.getFloatingImages().size();
		Matrix matrix = new Matrix();
		for (int i = 0; i < holeCount; i++) {
			Hole hole = holes.get(i);
			Bitmap holeBitmap = createHoleImageBitmap(context, background.getShapeId(), background.getFrameId(),
					holeImages.get(i), hole, width, width, collage.getBorderWidthRatio(), collage.getBorderColor(),
					collage.getRoundCornerFactor(), documentDir, backgroundShapes, frames, stickers);
			if (holeBitmap != null) {
				float scale = getHoleScale(hole, collage.getMarginFactor()) * areaShrink;
				matrix.reset();
				matrix.postTranslate(-0.5f * holeBitmap.getWidth(), -0.5f * holeBitmap.getHeight());
				matrix.postScale(scale, scale);
				matrix.postTranslate(offset + hole.getAdjustedCenterX(area), offset + hole.getAdjustedCenterY(area));
				canvas.drawBitmap(holeBitmap, matrix, paint);
			}
			reportProgress(progressCallback, i + 1, total);
		}

		List<Image> floatingImages = new ArrayList<Image>(collage.getFloatingImages());
		Collections.sort(floatingImages, new Comparator<Image>() {
			@Override
			public int compare(Image lhs, Image rhs) {
				return lhs.getLayer() - rhs.getLayer();
			}
		});
		for (int i = 0; i < floatingImages.size(); i++) {
			Image image = floatingImages.get(i);
			Bitmap imageBitmap = createFloatingImageBitmap(context, image, width, width,
					collage.getRoundCornerFactor(), documentDir, stickers);
			if (imageBitmap != null) {
				drawFloatingImage(canvas, image, imageBitmap, width, collage, paint);
			}
			reportProgress(progressCallback, holeCount + i + 1, total);
		}

		Bitmap frameBitmap = loadFrameBitmap(context, background.getFrameId(), width, frames);
		if (frameBitmap != null) {
			matrix.reset();
			matrix.postScale(width / (float) frameBitmap.getWidth(), width / (float) frameBitmap.getHeight());
			canvas.drawBitmap(frameBitmap, matrix, paint);
		}
		return bitmap;
	}

	private static void reportProgress(Callbacks.Callback<Integer> progressCallback, int done, int total) {
		if (progressCallback != null) {
			progressCallback.onResult(100 * done / total);
		}
	}

	/**
	 * Draws a floating image at its centre, rotation and width, with its border: the image's own
	 * border, or the collage's border for photos.
	 */
	private static void drawFloatingImage(Canvas canvas, Image image, Bitmap bitmap, int width, Collage collage, Paint paint) {
		Matrix matrix = new Matrix();
		matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
		matrix.postRotate(image.getRotate());
		float scale = image.getWidthRatio() * width / bitmap.getWidth();
		matrix.postScale(scale, scale);
		matrix.postTranslate(image.getCenterXRatio() * width, image.getCenterYRatio() * width);
		canvas.drawBitmap(bitmap, matrix, paint);

		float borderWidth = 0;
		if (image.hasBorderWidthRatio()) {
			borderWidth = 0.5f * width * image.getBorderWidthRatio();
		} else if (image.getType() == Image.TYPE_PHOTO) {
			borderWidth = 0.5f * width * collage.getBorderWidthRatio();
		}
		if (borderWidth > 0 && image.getCrop() == null) {
			Path border = new Path();
			border.addRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), Path.Direction.CW);
			border.transform(matrix);
			Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(0xFF000000 | (image.hasBorderColor() ? image.getBorderColor() : collage.getBorderColor()));
			canvas.drawPath(border, borderPaint);
		}
	}

	private static Bitmap loadFrameBitmap(Context context, String frameId, int size, FrameProvider frames) {
		if (frameId == null) {
			return null;
		}
		String frameName = frames.getFrameName(context, frameId);
		if (frameName != null) {
			return ImageLoader.load(context, frameName, size).getBitmap();
		}
		int resId = frames.getResId(context, frameId);
		return resId == -1 ? null : BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * Renders the image of one hole, cut to the hole's outline with its border and round corners.
	 * The bitmap has the size of the hole in a content area of width x width pixels, so it is drawn
	 * scaled by the hole scale and the area shrink.
	 *
	 * @return the bitmap, or null when the image cannot be loaded
	 */
	public Bitmap createHoleImageBitmap(Context context, String shapeId, String frameId, Image image, Hole hole,
										int width, int height, float borderWidthRatio, int borderColor,
										float roundCornerFactor, String documentDir,
										BackgroundShapeProvider backgroundShapes, FrameProvider frames,
										StickerProvider stickers) {
		float area = width * getContentScale(frameId, frames);
		int w = Math.max(1, Math.round(hole.getWidth() * area));
		int h = Math.max(1, Math.round(hole.getHeight() * area));
		Bitmap source = ImageLoader.loadBitmap(context, image.getEffectivePath(), Math.max(w, h), LOAD_TOLERANCE,
				documentDir, stickers);
		if (source == null) {
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Path outline = createHoleOutline(hole, area, w, h, getCornerRadius(image, area, roundCornerFactor));
		canvas.clipPath(outline);
		canvas.drawBitmap(source, createHoleImageMatrix(image, source, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));

		// Half of the stroke falls outside the clip.
		float borderWidth = 0.5f * width * (image.hasBorderWidthRatio() ? image.getBorderWidthRatio() : borderWidthRatio);
		if (borderWidth > 0) {
			Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(2 * borderWidth);
			borderPaint.setColor(0xFF000000 | (image.hasBorderColor() ? image.getBorderColor() : borderColor));
			canvas.drawPath(outline, borderPaint);
		}
		return bitmap;
	}

	/**
	 * createHoleImageBitmap through a memory cache keyed by everything the bitmap shows.
	 *
	 * @param onThread true while the caller renders on its own thread, e.g. during a drag
	 */
	public Bitmap renderHoleImageBitmap(Context context, String shapeId, String frameId, Image image, Hole hole,
										int width, int height, float borderWidthRatio, int borderColor,
										float roundCornerFactor, String documentDir,
										BackgroundShapeProvider backgroundShapes, FrameProvider frames,
										StickerProvider stickers, BitmapMemoryCache cache, boolean onThread) {
		String key = image.getEffectivePath() + "|" + image.getCenterXRatio() + "," + image.getCenterYRatio() + ","
				+ image.getWidthRatio() + "," + image.getRotate() + "," + image.isMirrored() + ","
				+ image.getBorderWidthRatio() + "," + image.getBorderColor() + "," + image.getRoundCornerFactor() + "|"
				+ hole.getCenterX() + "," + hole.getCenterY() + "," + hole.getWidth() + "," + hole.getHeight() + "|"
				+ frameId + "|" + width + "x" + height + "|" + borderWidthRatio + "," + borderColor + "," + roundCornerFactor;
		Bitmap bitmap = cache.get(key);
		if (bitmap == null) {
			bitmap = createHoleImageBitmap(context, shapeId, frameId, image, hole, width, height, borderWidthRatio,
					borderColor, roundCornerFactor, documentDir, backgroundShapes, frames, stickers);
			if (bitmap != null) {
				cache.putIfAbsent(key, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Sets out to the hole's outline on a collage of collageWidth pixels at left, top.
	 */
	public void computeHoleOutline(Hole hole, Background background, int collageWidth, float marginFactor,
								   float areaShrinkFactor, Path out, int left, int top,
								   BackgroundShapeProvider backgroundShapes, FrameProvider frames) {
		float area = collageWidth * getContentScale(background, backgroundShapes, frames) * (1 - areaShrinkFactor);
		float offset = (collageWidth - area) / 2;
		int w = Math.round(hole.getWidth() * area);
		int h = Math.round(hole.getHeight() * area);
		out.set(createHoleOutline(hole, area, w, h, 0));
		Matrix matrix = new Matrix();
		float scale = getHoleScale(hole, marginFactor);
		matrix.postTranslate(-w / 2f, -h / 2f);
		matrix.postScale(scale, scale);
		matrix.postTranslate(left + offset + hole.getAdjustedCenterX(area), top + offset + hole.getAdjustedCenterY(area));
		out.transform(matrix);
	}

	/**
	 * Scales a hole image, mirrored when the image is, after it was moved to its centre point.
	 */
	public void applyImageTransform(Matrix matrix, Image image, float scale) {
		matrix.postScale(image.isMirrored() ? -scale : scale, scale);
	}

	/**
	 * The point of the image (as ratios of its size) to put at the centre of a hole of the given
	 * width to height ratio: the middle of the faces, moved only as far as keeps the hole covered.
	 *
	 * @param faces the faces found in the image, relative to its size; null or empty for none
	 */
	public static PointF getFaceAwareCenter(List<ImageAreaOfInterest2> faces, String path, float holeAspect) {
		if (faces == null || faces.isEmpty()) {
			return new PointF(0.5f, 0.5f);
		}
		float left = 1, top = 1, right = 0, bottom = 0;
		for (ImageAreaOfInterest2 face : faces) {
			left = Math.min(left, face.getLeft());
			top = Math.min(top, face.getTop());
			right = Math.max(right, face.getRight());
			bottom = Math.max(bottom, face.getBottom());
		}
		Point size = BitmapUtil.getImageSize(path);
		float imageAspect = size.y == 0 ? holeAspect : size.x / (float) size.y;
		// the share of the image a covering hole shows on each axis
		float shownX = Math.min(1, holeAspect / imageAspect);
		float shownY = Math.min(1, imageAspect / holeAspect);
		return new PointF(clamp((left + right) / 2, shownX / 2, 1 - shownX / 2),
				clamp((top + bottom) / 2, shownY / 2, 1 - shownY / 2));
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * The rectangle holes that have an edge on the vertical line edgeX or the horizontal line edgeY
	 * (-1 for the line not looked for), starting with the selected hole.
	 */
	public static Set<Integer> findHolesOnEdge(List<Hole> holes, int selectedIndex, float edgeX, float edgeY) {
		Set<Integer> found = new HashSet<Integer>();
		found.add(selectedIndex);
		for (int i = 0; i < holes.size(); i++) {
			Hole hole = holes.get(i);
			if (hole.getPoints().length == 2 && (isOnEdge(hole.getCenterX(), hole.getWidth(), edgeX)
					|| isOnEdge(hole.getCenterY(), hole.getHeight(), edgeY))) {
				found.add(i);
			}
		}
		return found;
	}

	private static boolean isOnEdge(float center, float size, float edge) {
		return edge != -1 && (Math.abs(center - size / 2 - edge) < EDGE_TOLERANCE
				|| Math.abs(center + size / 2 - edge) < EDGE_TOLERANCE);
	}

	/**
	 * Moves the edge at edgeX by deltaX (or at edgeY by deltaY; -1 marks the axis not moved) in the
	 * given holes, putting the resized holes into changed.
	 *
	 * @return false, changing nothing, when a hole would get too small
	 */
	public static boolean resizeHoles(List<Hole> holes, Set<Integer> holeIndices, Map<Integer, Hole> changed,
									  float edgeX, float deltaX, float edgeY, float deltaY) {
		for (Integer index : holeIndices) {
			Hole hole = holes.get(index);
			float left = hole.getCenterX() - hole.getWidth() / 2;
			float right = left + hole.getWidth();
			float top = hole.getCenterY() - hole.getHeight() / 2;
			float bottom = top + hole.getHeight();
			if (edgeX != -1) {
				left += Math.abs(left - edgeX) < EDGE_TOLERANCE ? deltaX : 0;
				right += Math.abs(right - edgeX) < EDGE_TOLERANCE ? deltaX : 0;
			}
			if (edgeY != -1) {
				top += Math.abs(top - edgeY) < EDGE_TOLERANCE ? deltaY : 0;
				bottom += Math.abs(bottom - edgeY) < EDGE_TOLERANCE ? deltaY : 0;
			}
			if (right - left < MIN_HOLE_SIZE || bottom - top < MIN_HOLE_SIZE) {
				changed.clear();
				return false;
			}
			changed.put(index, Hole.newRectCorners(left * 512, top * 512, right * 512, bottom * 512));
		}
		return true;
	}

	/**
	 * The hole's outline in a w x h bitmap around the hole.
	 */
	private static Path createHoleOutline(Hole hole, float area, int w, int h, float cornerRadius) {
		Path path = new Path();
		float[] points = hole.getAdjustedPoints(area);
		if (points.length == 1) {
			path.addCircle(w / 2f, h / 2f, points[0], Path.Direction.CW);
		} else if (points.length == 2) {
			path.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
		} else {
			float left = (hole.getCenterX() - hole.getWidth() / 2) * area;
			float top = (hole.getCenterY() - hole.getHeight() / 2) * area;
			path.moveTo(points[0] - left, points[1] - top);
			for (int i = 2; i < points.length; i += 2) {
				path.lineTo(points[i] - left, points[i + 1] - top);
			}
			path.close();
			// Polygons are rounded as the editor rounds them, with a corner path effect.
			if (cornerRadius > 0) {
				Paint corners = new Paint();
				corners.setPathEffect(new CornerPathEffect(cornerRadius));
				Path rounded = new Path();
				corners.getFillPath(path, rounded);
				return rounded;
			}
		}
		return path;
	}

	/**
	 * Puts the image's centre point on the hole's centre, mirrored and rotated. A width ratio (of
	 * the hole width) of 0 scales the image to cover the hole.
	 */
	private static Matrix createHoleImageMatrix(Image image, Bitmap source, int w, int h) {
		boolean turned = image.getNaturalRotate() == 90 || image.getNaturalRotate() == 270;
		float shownWidth = turned ? source.getHeight() : source.getWidth();
		float shownHeight = turned ? source.getWidth() : source.getHeight();
		float scale = image.getWidthRatio() > 0 ? image.getWidthRatio() * w / shownWidth
				: Math.max(w / shownWidth, h / shownHeight);
		Matrix matrix = new Matrix();
		matrix.postTranslate(-image.getCenterXRatio() * source.getWidth(), -image.getCenterYRatio() * source.getHeight());
		if (image.isMirrored()) {
			matrix.postScale(-1, 1);
		}
		matrix.postRotate(image.getRotate());
		matrix.postScale(scale, scale);
		matrix.postTranslate(w / 2f, h / 2f);
		return matrix;
	}

	/**
	 * Renders a floating image at its width in a width x height collage, mirrored and cropped, with
	 * round corners for photos. It is drawn rotated around its centre.
	 *
	 * @return the bitmap, or null when the image cannot be loaded
	 */
	public Bitmap createFloatingImageBitmap(Context context, Image image, int width, int height,
											float roundCornerFactor, String documentDir, StickerProvider stickers) {
		int targetWidth = Math.max(1, Math.round(image.getWidthRatio() * width));
		Bitmap source = ImageLoader.loadBitmap(context, image.getEffectivePath(), targetWidth, LOAD_TOLERANCE,
				documentDir, stickers);
		if (source == null) {
			return null;
		}

		Crop crop = image.getCrop();
		Matrix matrix = new Matrix();
		Path clip = new Path();
		int w = targetWidth;
		int h;
		if (crop == null) {
			float scale = targetWidth / (float) source.getWidth();
			h = Math.max(1, Math.round(source.getHeight() * scale));
			matrix.postScale(scale, scale);
			float radius = image.getType() == Image.TYPE_PHOTO ? getCornerRadius(image, width, roundCornerFactor) : 0;
			clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
		} else {
			// The crop path is centred on the image centre, in units of the image width.
			crop.getGeneralPath().copyToPath(clip);
			RectF bounds = new RectF();
			clip.computeBounds(bounds, true);
			float pathScale = targetWidth / bounds.width();
			h = Math.max(1, Math.round(bounds.height() * pathScale));
			Matrix pathMatrix = new Matrix();
			pathMatrix.postTranslate(-bounds.left, -bounds.top);
			pathMatrix.postScale(pathScale, pathScale);
			clip.transform(pathMatrix);
			matrix.postTranslate(-crop.getImageCenterX() * source.getWidth(), -crop.getImageCenterY() * source.getHeight());
			matrix.postRotate(crop.getImageRotate());
			float scale = crop.getImageScale() * targetWidth / source.getWidth();
			matrix.postScale(scale, scale);
			matrix.postTranslate((0 - bounds.left) * pathScale, (0 - bounds.top) * pathScale);
		}
		if (image.isMirrored()) {
			matrix.postScale(-1, 1, w / 2f, 0);
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.clipPath(clip);
		canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		return bitmap;
	}

	/**
	 * Renders the background in w x h pixels: a tiled texture, a photo or a colour, cut to the
	 * background shape. bgColor fills the rest.
	 */
	public Bitmap createBackgroundBitmap(Context context, Background background, Layout layout, int w, int h,
										 int bgColor, BackgroundShapeProvider backgroundShapes,
										 TextureProvider textures) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(bgColor);

		BackgroundShape shape = background.getShapeId() == null ? null : backgroundShapes.getById(background.getShapeId());
		if (shape != null && shape.getCornerRelativeSize() > 0) {
			Path outline = BackgroundShapeProvider.createRoundedRectPath(shape.getCornerRelativeSize());
			Matrix toSize = new Matrix();
			toSize.setScale(w, h);
			outline.transform(toSize);
			canvas.clipPath(outline);
		}

		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		Bitmap fill = null;
		Matrix matrix = new Matrix();
		if (background.getTextureId() != null) {
			Texture texture = textures.getById(context, background.getTextureId());
			if (texture != null) {
				fill = texture.getImageResId() != 0
						? BitmapFactory.decodeResource(context.getResources(), texture.getImageResId())
						: BitmapFactory.decodeFile(textures.getDisplayName(context, texture.getId()));
			}
			if (fill != null) {
				if (texture.getNaturalWidth() > 0) {
					float scale = texture.getNaturalWidth() * w / fill.getWidth();
					matrix.setScale(scale, scale);
				}
				BitmapShader shader = new BitmapShader(fill, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				shader.setLocalMatrix(matrix);
				paint.setShader(shader);
				canvas.drawRect(0, 0, w, h, paint);
			}
		} else if (background.getImage() != null) {
			Image image = background.getImage();
			fill = ImageLoader.loadBitmap(context, image.getEffectivePath(), Math.max(w, h), LOAD_TOLERANCE, null, null);
			if (fill != null) {
				boolean turned = image.getNaturalRotate() == 90 || image.getNaturalRotate() == 270;
				float shownWidth = turned ? fill.getHeight() : fill.getWidth();
				float shownHeight = turned ? fill.getWidth() : fill.getHeight();
				float scale = Math.max(w / shownWidth, h / shownHeight);
				matrix.postTranslate(-fill.getWidth() / 2f, -fill.getHeight() / 2f);
				matrix.postRotate(image.getRotate());
				matrix.postScale(scale, scale);
				matrix.postTranslate(w / 2f, h / 2f);
				canvas.drawBitmap(fill, matrix, paint);
			}
		}
		if (fill == null) {
			canvas.drawColor(background.getColor());
		}
		return bitmap;
	}
}
