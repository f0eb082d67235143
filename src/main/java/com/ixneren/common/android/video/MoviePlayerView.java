/*
 * Runs playback as a small state machine on the main thread. Start needs four things: a script,
 * its bitmaps loaded, the start delay passed, and the view neither playing nor paused. The clock
 * is the system uptime less a start offset. onDraw reads that clock, draws the frame, asks for the
 * next animation tick while playing, and posts completion at the end. A background loader fills
 * the script's bitmap providers. A generation counter lets setScript and stopPlaying abandon a
 * running load, and the abandoned script's bitmaps are released on the main thread.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.Log;

import java.util.List;

/**
 * Plays an AnimatedMovieScript in a frame inside the view. The script's bitmaps are loaded on a
 * thread of their own; playback starts when they are loaded and the start delay has passed. A tap
 * pauses and resumes, unless pausing is turned off; a tap on the share control, shown when a
 * share listener is set, calls that listener.
 */
public class MoviePlayerView extends View {
	public interface OnPlayStateChangeListener {
		void onPlayPaused(MoviePlayerView moviePlayerView);

		/**
		 * Also called when playback resumes after a pause.
		 */
		void onPlayStarted(MoviePlayerView moviePlayerView);

		void onFrameChanged(MoviePlayerView moviePlayerView, int currentFrame);

		void onFrameCountChanged(MoviePlayerView moviePlayerView, int totalFrames);

		void onPlayCompleted(MoviePlayerView moviePlayerView);
	}

	private static final String TAG = MoviePlayerView.class.getSimpleName();
	/**
	 * Used only to turn milliseconds into frame numbers for the listener. Drawing happens on every
	 * animation tick, not at this rate.
	 */
	private static final int framesPerSecond = 30;
	/**
	 * The share control's radius, in parts of the frame width.
	 */
	private static final float shareRadiusFactor = 0.06f;

	/**
	 * The loader thread posts its results here, so the state flags are only changed on the main
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AnimatedMovieScript script;
	private int durationMillis;
	/**
	 * Counts the scripts set and stopped, so a loader of an older one stops and is ignored.
	 */
	private volatile int scriptGeneration;
	private boolean bitmapsLoaded;
	private boolean startDelayPassed;
	private boolean playing;
	private boolean paused;
	/**
	 * The uptime at which movie time 0 would have fallen. Valid only while playing.
	 */
	private long startUptimeMillis;
	private int timeMillis;
	/**
	 * Starts at -1 so the first draw always reports frame 0.
	 */
	private int frameIndex = -1;

	private int gravity = Gravity.CENTER;
	private float frameWidthToHeightRatio = 1;
	private final RectF frame = new RectF();
	private boolean pauseEnabled = true;
	private OnClickListener shareClickListener;
	private OnPlayStateChangeListener onPlayStateChangeListener;
	private final Paint sharePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Runnable startTask = new Runnable() {
		@Override
		public void run() {
			startDelayPassed = true;
			startIfReady();
		}
	};

	public MoviePlayerView(Context context) {
		super(context);
	}

	public MoviePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoviePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Stops what plays and starts loading the new script's bitmaps.
	 */
	public void setScript(AnimatedMovieScript script) {
		stopPlaying();
		this.script = script;
		durationMillis = script.getDurationMillis();
		if (onPlayStateChangeListener != null) {
			// Integer division drops any partial frame: a 2500 ms script reports 2500 * 30 / 1000
			// = 75 frames.
			onPlayStateChangeListener.onFrameCountChanged(this, durationMillis * framesPerSecond / 1000);
		}
		loadBitmaps(script);
		invalidate();
	}

	/**
	 * Plays the script from its start, delayMillis from now at the earliest.
	 */
	public void startPlayback(int delayMillis) {
		// startPlayback leaves bitmapsLoaded as it is, so for an already loaded script only the
		// delay remains. Clearing paused makes it restart from 0 instead of resuming.
		handler.removeCallbacks(startTask);
		startDelayPassed = false;
		playing = false;
		paused = false;
		timeMillis = 0;
		// A delay of 0 still posts the task, so the start happens on a later pass of the main
		// loop, not inside this call.
		handler.postDelayed(startTask, delayMillis);
	}

	/**
	 * Stops playback and lets go of the script and its bitmaps.
	 */
	public void stopPlaying() {
		handler.removeCallbacks(startTask);
		// A loader still running sees the new generation before its next provider and stops.
		scriptGeneration++;
		startDelayPassed = false;
		playing = false;
		paused = false;
		timeMillis = 0;
		frameIndex = -1;
		if (script != null) {
			script.releaseBitmaps(getContext());
			script = null;
		}
		invalidate();
	}

	/**
	 * Where the frame sits in the view, as in Gravity.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
		invalidate();
	}

	public void setFrameWidthToHeightRatio(float ratio) {
		frameWidthToHeightRatio = ratio;
		invalidate();
	}

	public int getFrameWidth() {
		return Math.round(computeFrame().width());
	}

	public int getFrameHeight() {
		return Math.round(computeFrame().height());
	}

	public void setPauseEnabled(boolean pauseEnabled) {
		this.pauseEnabled = pauseEnabled;
	}

	public void setOnShareClickListener(OnClickListener listener) {
		shareClickListener = listener;
		invalidate();
	}

	public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
		onPlayStateChangeListener = listener;
	}

	boolean isPlaying() {
		return playing;
	}

	int getCurrentTimeMillis() {
		// Example: started at uptime 10000 from time 0, a call at uptime 10750 gives 750.
		return playing ? (int) (SystemClock.uptimeMillis() - startUptimeMillis) : timeMillis;
	}

	/**
	 * A start still waiting is called off.
	 */
	void pausePlayback() {
		// A start that is still waiting is dropped for good: paused stays false, so a tap will not
		// start it. Only startPlayback schedules a new one.
		handler.removeCallbacks(startTask);
		startDelayPassed = false;
		if (playing) {
			// This must come before playing is cleared, because getCurrentTimeMillis reads the
			// live clock only while playing is true.
			timeMillis = getCurrentTimeMillis();
			playing = false;
			paused = true;
			if (onPlayStateChangeListener != null) {
				onPlayStateChangeListener.onPlayPaused(this);
			}
			invalidate();
		}
	}

	private void resumePlayback() {
		// This acts only after pausePlayback stopped a playing movie. Once the movie has
		// completed, both flags are false and a tap does nothing.
		if (paused) {
			paused = false;
			startPlaying();
		}
	}

	private void startIfReady() {
		if (script != null && startDelayPassed && bitmapsLoaded && !playing && !paused) {
			startPlaying();
		}
	}

	private void startPlaying() {
		playing = true;
		// Moves the start back by the time already shown, so the clock carries on. Paused at 1200
		// and resumed at uptime 50000, the start becomes 48800.
		startUptimeMillis = SystemClock.uptimeMillis() - timeMillis;
		if (onPlayStateChangeListener != null) {
			onPlayStateChangeListener.onPlayStarted(this);
		}
		invalidate();
	}

	private void loadBitmaps(final AnimatedMovieScript script) {
		// The pre-increment gives this load its own generation, one past the one stopPlaying set.
		final int generation = ++scriptGeneration;
		bitmapsLoaded = false;
		final Context context = getContext();
		final List<BitmapProvider> providers = script.getBitmapProviders();
		RectF size = computeFrame();
		// Before layout the frame is empty, so the display width is used. The height then follows
		// from the ratio: 1080 wide at ratio 1.5 gives 720. Both are at least 1.
		final int width = Math.max(1, Math.round(size.width() > 0 ? size.width() : getResources().getDisplayMetrics().widthPixels));
		final int height = Math.max(1, Math.round(size.height() > 0 ? size.height() : width / frameWidthToHeightRatio));
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (BitmapProvider provider : providers) {
					// This check runs once per provider, so a discarded load finishes the provider
					// in progress and then stops.
					if (generation != scriptGeneration) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								releaseIfDiscarded(script, context);
							}
						});
						return;
					}
					try {
						provider.loadBitmap(context, width, height);
					} catch (RuntimeException e) {
						Log.error(TAG, "could not load " + provider.getCacheKey(), e);
					}
					// Redraws after each provider, so bitmaps that are ready show up while the
					// others load.
					postInvalidate();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (generation == scriptGeneration) {
							bitmapsLoaded = true;
							startIfReady();
						} else {
							releaseIfDiscarded(script, context);
						}
					}
				});
			}
		}).start();
	}

	private void releaseIfDiscarded(AnimatedMovieScript discarded, Context context) {
		// Releases only a script that is no longer the current one.
		if (script != discarded) {
			discarded.releaseBitmaps(context);
		}
	}

	/**
	 * The largest rectangle of the frame's ratio inside the padding, placed by the gravity.
	 */
	private RectF computeFrame() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float frameWidth = width;
		// Example: a 1000x600 content area at ratio 1 wants a height of 1000, which is too tall.
		// It shrinks to 600x600, and centre gravity puts it at left 200.
		float frameHeight = width / frameWidthToHeightRatio;
		if (frameHeight > height) {
			frameHeight = height;
			frameWidth = height * frameWidthToHeightRatio;
		}
		Rect container = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
		Rect placed = new Rect();
		Gravity.apply(gravity, Math.round(frameWidth), Math.round(frameHeight), container, placed);
		// Overwrites and returns the shared frame field, so a caller holding the result sees it
		// change on the next call.
		frame.set(placed);
		return frame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (script == null) {
			return;
		}
		boolean completed = false;
		if (playing) {
			timeMillis = getCurrentTimeMillis();
			// Clamps to the end and stops once, so the completion below is reported a single time.
			if (timeMillis >= durationMillis) {
				timeMillis = durationMillis;
				playing = false;
				completed = true;
			}
		}
		// Example: 1234 ms gives frame 37.
		int currentFrame = timeMillis * framesPerSecond / 1000;
		if (currentFrame != frameIndex) {
			frameIndex = currentFrame;
			if (onPlayStateChangeListener != null) {
				onPlayStateChangeListener.onFrameChanged(this, currentFrame);
			}
		}

		computeFrame();
		canvas.save();
		canvas.clipRect(frame);
		// The objects end at the duration, so the last frame is drawn just before it.
		script.draw(canvas, Math.max(0, Math.min(timeMillis, durationMillis - 1)), frame);
		canvas.restore();
		if (shareClickListener != null) {
			drawShareControl(canvas);
		}

		if (playing) {
			postInvalidateOnAnimation();
		} else if (completed) {
			// Posted rather than called here, so the listener runs after this draw has finished.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (onPlayStateChangeListener != null) {
						onPlayStateChangeListener.onPlayCompleted(MoviePlayerView.this);
					}
				}
			});
		}
	}

	/**
	 * A dark disc at the frame's top right with three linked dots.
	 */
	private void drawShareControl(Canvas canvas) {
		float radius = shareRadiusFactor * frame.width();
		float cx = frame.right - 1.5f * radius;
		float cy = frame.top + 1.5f * radius;
		sharePaint.setStyle(Paint.Style.FILL);
		sharePaint.setColor(0x99000000);
		canvas.drawCircle(cx, cy, radius, sharePaint);
		sharePaint.setColor(0xFFFFFFFF);
		sharePaint.setStrokeWidth(radius / 10);
		float d = radius / 2;
		canvas.drawLine(cx - d, cy, cx + d, cy - d, sharePaint);
		canvas.drawLine(cx - d, cy, cx + d, cy + d, sharePaint);
		canvas.drawCircle(cx - d, cy, radius / 5, sharePaint);
		canvas.drawCircle(cx + d, cy - d, radius / 5, sharePaint);
		canvas.drawCircle(cx + d, cy + d, radius / 5, sharePaint);
	}

	private boolean isOnShareControl(float x, float y) {
		float radius = shareRadiusFactor * frame.width();
		float dx = x - (frame.right - 1.5f * radius);
		float dy = y - (frame.top + 1.5f * radius);
		// A tap counts within twice the disc's radius. For a 1000-pixel frame the radius is 60 and
		// the disc's centre sits 90 pixels in from the top right, so taps within 120 pixels count.
		return dx * dx + dy * dy <= 4 * radius * radius;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (script == null) {
			return super.onTouchEvent(event);
		}
		// Every event is consumed, as returned below, so the view goes on to receive ACTION_UP.
		// Only the up acts.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (shareClickListener != null && isOnShareControl(event.getX(), event.getY())) {
				shareClickListener.onClick(this);
			} else if (pauseEnabled) {
				if (playing) {
					pausePlayback();
				} else {
					resumePlayback();
				}
			}
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
