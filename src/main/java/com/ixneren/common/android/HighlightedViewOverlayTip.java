/*
 * Gives FullScreenOverlayTip a view that covers itself in translucent black, leaving an oval hole
 * around the anchor view, and writes the tip text above or below that hole. Each draw recomputes
 * the hole from the screen positions of both the anchor and the overlay, so the hole follows the
 * anchor even if either one moves.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/**
 * Dims the activity except around one view and writes the tip text beside it.
 */
public class HighlightedViewOverlayTip extends FullScreenOverlayTip {
	public HighlightedViewOverlayTip(Activity activity) {
		super(activity);
	}

	/** Sets the view to highlight and the text. */
	public void setHighlightedView(View anchorView, String text) {
		// Each call makes a new overlay view in the activity held by FullScreenOverlayTip.
		setView(new OverlayView(activity, anchorView, text));
	}

	private static class OverlayView extends View {
		private final View anchorView;
		private final String text;
		private final Paint dimPaint = new Paint();
		private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();
		private final RectF rect = new RectF();
		private final int[] location = new int[2];
		private final int[] ownLocation = new int[2];

		OverlayView(Context context, View anchorView, String text) {
			super(context);
			this.anchorView = anchorView;
			this.text = text;
			// The alpha byte d0 is 208 of 255, so the dim layer is about 82% opaque black.
			dimPaint.setColor(0xd0000000);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(UnitsHelper.dpToPixels(context, 18));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Subtracting the overlay's own screen position puts the anchor into overlay
			// coordinates: an anchor at 100,300 with the overlay at 0,50 gives 100,250, which is
			// then widened by the padding on every side.
			anchorView.getLocationOnScreen(location);
			getLocationOnScreen(ownLocation);
			float padding = UnitsHelper.dpToPixels(getContext(), 8);
			rect.set(location[0] - ownLocation[0] - padding, location[1] - ownLocation[1] - padding,
					location[0] - ownLocation[0] + anchorView.getWidth() + padding,
					location[1] - ownLocation[1] + anchorView.getHeight() + padding);
			path.reset();
			// Under even-odd filling, points inside the oval lie inside two shapes and stay
			// unpainted, which cuts the hole out of the full-size rectangle.
			path.setFillType(Path.FillType.EVEN_ODD);
			path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			path.addOval(rect, Path.Direction.CW);
			canvas.drawPath(path, dimPaint);

			// The text is four paddings narrower than the view, matching the 2-padding shift below
			// so that it is centred; Math.max keeps the layout width at least 1 on a very small
			// view.
			int width = (int) (getWidth() - 4 * padding);
			StaticLayout layout = new StaticLayout(text, textPaint, Math.max(1, width), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
			// An anchor in the top half puts the text one padding below the hole; otherwise the
			// text ends one padding above the hole's top.
			boolean below = rect.centerY() < getHeight() / 2;
			canvas.save();
			canvas.translate(2 * padding, below ? rect.bottom + padding : rect.top - padding - layout.getHeight());
			layout.draw(canvas);
			canvas.restore();
		}
	}
}
