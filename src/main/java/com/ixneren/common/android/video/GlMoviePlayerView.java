/*
 * Draws a movie frame on demand. The controller calls showFrame with a script and time, which
 * stores them and invalidates. onDraw then fits a frame of movieAspectRatio into the view, places
 * it by movieGravity, clips to it and lets the script draw with the origin at the frame's centre.
 * A full-size row of replay, share and close buttons sits over it, hidden until shown.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixneren.slideshow.lib.R;

/**
 * Shows a GlAnimatedMovieScript at the time its controller sets. The movie keeps its aspect ratio
 * and sits inside the view by its gravity. When the movie ends it may offer replay, share and
 * close.
 */
public class GlMoviePlayerView extends FrameLayout {
	private int movieGravity = Gravity.CENTER;
	private float movieAspectRatio = 1f;
	private GlAnimatedMovieScript script;
	private int timeMs;
	private final LinearLayout endControls;

	public GlMoviePlayerView(Context context) {
		this(context, null);
	}

	public GlMoviePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FrameLayout skips onDraw by default; without this the movie would never be drawn.
		setWillNotDraw(false);
		endControls = new LinearLayout(context);
		endControls.setGravity(Gravity.CENTER);
		endControls.setVisibility(GONE);
		int[] ids = {R.id.player_replay, R.id.player_share, R.id.player_close};
		// Texts pair with ids by index, so the two arrays must keep the same order and length.
		int[] texts = {R.string.player_replay, R.string.editor_share, R.string.editor_close};
		for (int i = 0; i < ids.length; i++) {
			Button button = new Button(context);
			button.setId(ids[i]);
			button.setText(texts[i]);
			endControls.addView(button);
		}
		// The row fills the view and centres its buttons over the movie.
		addView(endControls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Hears the replay, share and close buttons.
	 */
	void setOnEndControlClickListener(OnClickListener listener) {
		// All three buttons share the one listener, which tells them apart by id.
		for (int i = 0; i < endControls.getChildCount(); i++) {
			endControls.getChildAt(i).setOnClickListener(listener);
		}
	}

	void setEndControlsVisible(boolean visible) {
		endControls.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setMovieGravity(int gravity) {
		movieGravity = gravity;
		invalidate();
	}

	public void setMovieAspectRatio(float aspectRatio) {
		movieAspectRatio = aspectRatio;
		invalidate();
	}

	void showFrame(GlAnimatedMovieScript script, int timeMs) {
		this.script = script;
		this.timeMs = timeMs;
		// postInvalidate may be called from any thread; onDraw then uses the stored values.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// There is nothing to draw before the first showFrame or before layout gives the view a
		// size.
		if (script == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// This picks the largest frame of the aspect ratio that fits: in a 1080 x 1920 view at
		// 16/9 the width limit wins, giving 1080 x 607.5 centred at top 656.25, unless gravity
		// says top or bottom.
		float frameWidth = Math.min(getWidth(), getHeight() * movieAspectRatio);
		float frameHeight = frameWidth / movieAspectRatio;
		float left = (getWidth() - frameWidth) / 2;
		float top = (getHeight() - frameHeight) / 2;
		int vertical = movieGravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (vertical == Gravity.TOP) {
			top = 0;
		} else if (vertical == Gravity.BOTTOM) {
			top = getHeight() - frameHeight;
		}
		int horizontal = movieGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (horizontal == Gravity.LEFT) {
			left = 0;
		} else if (horizontal == Gravity.RIGHT) {
			left = getWidth() - frameWidth;
		}
		canvas.save();
		// Clipping keeps objects that move outside the frame from drawing over the area around it.
		canvas.clipRect(left, top, left + frameWidth, top + frameHeight);
		// Moves the origin to the frame's centre, where script coordinates have theirs.
		canvas.translate(left + frameWidth / 2, top + frameHeight / 2);
		script.draw(getContext(), canvas, frameWidth, timeMs);
		canvas.restore();
	}
}
