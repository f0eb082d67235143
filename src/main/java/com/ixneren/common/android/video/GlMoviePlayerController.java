/*
 * Drives playback of a GlAnimatedMovieScript on the main thread. Starting posts a runnable that
 * derives the movie time from the uptime clock every 40 ms, hands it to the view and reposts
 * itself until the script's duration is reached. The playing flag and startUptimeMs form the
 * shared clock: play restarts from zero, pause freezes timeMs, resume shifts the start so time
 * continues from there, and stop cancels the runnable. Sound runs through the audio player
 * alongside, and the listeners hear start, stop, end and the end-screen buttons.
 */
package com.ixneren.common.android.video;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.ixneren.common.android.media.MultiChannelAudioPlayer;
import com.ixneren.slideshow.lib.R;

/**
 * Plays a GlAnimatedMovieScript on a GlMoviePlayerView, with its sound, frame by frame.
 */
public class GlMoviePlayerController {
	public interface OnMovieStateChangeListener {
		void onMovieStarted(GlMoviePlayerController controller);

		void onMovieStopped(GlMoviePlayerController controller);
	}

	public interface OnPlayerActionListener {
		void onReplay(GlMoviePlayerController controller);

		void onShare(GlMoviePlayerController controller);

		void onClose(GlMoviePlayerController controller);
	}

	public interface OnPlayEndListener {
		void onPlayEnd(GlMoviePlayerController controller);
	}

	/**
	 * 40 ms between frames gives about 25 frames a second; the clock, not this delay, decides
	 * which frame shows, so a late frame is skipped over rather than slowed.
	 */
	private static final int frameMs = 40;

	private final GlMoviePlayerView view;
	private final MultiChannelAudioPlayer audioPlayer;
	/**
	 * The main looper makes the frame runnable, and the listeners it calls, run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnMovieStateChangeListener onMovieStateChangeListener;
	private OnPlayerActionListener onPlayerActionListener;
	private OnPlayEndListener onPlayEndListener;
	private GlAnimatedMovieScript script;
	private boolean playing;
	/**
	 * The uptime at which movie time 0 would have been; movie time is uptime minus this.
	 */
	private long startUptimeMs;
	private int timeMs;

	private final Runnable frameRunnable = new Runnable() {
		@Override
		public void run() {
			// A runnable already queued when pause or stop ran still ends here without redrawing.
			if (!playing) {
				return;
			}
			timeMs = (int) (SystemClock.uptimeMillis() - startUptimeMs);
			// At the end the last frame is drawn at exactly the duration, e.g. 5000 for a 5000 ms
			// movie even if 5032 ms have passed; stop then fires onMovieStopped before onPlayEnd,
			// and the end buttons show only when an action listener is set.
			if (timeMs >= script.getDurationMs()) {
				timeMs = script.getDurationMs();
				view.showFrame(script, timeMs);
				stop();
				view.setEndControlsVisible(onPlayerActionListener != null);
				if (onPlayEndListener != null) {
					onPlayEndListener.onPlayEnd(GlMoviePlayerController.this);
				}
				return;
			}
			view.showFrame(script, timeMs);
			handler.postDelayed(this, frameMs);
		}
	};

	public GlMoviePlayerController(GlMoviePlayerView view, MultiChannelAudioPlayer audioPlayer) {
		this.view = view;
		this.audioPlayer = audioPlayer;
		view.setOnEndControlClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any id other than replay or share counts as close.
				if (v.getId() == R.id.player_replay) {
					onPlayerActionListener.onReplay(GlMoviePlayerController.this);
				} else if (v.getId() == R.id.player_share) {
					onPlayerActionListener.onShare(GlMoviePlayerController.this);
				} else {
					onPlayerActionListener.onClose(GlMoviePlayerController.this);
				}
			}
		});
	}

	public void setOnMovieStateChangeListener(OnMovieStateChangeListener listener) {
		onMovieStateChangeListener = listener;
	}

	/**
	 * Told when the user asks to replay, share or close the movie.
	 */
	public void setOnPlayerActionListener(OnPlayerActionListener listener) {
		onPlayerActionListener = listener;
	}

	public void setOnPlayEndListener(OnPlayEndListener listener) {
		onPlayEndListener = listener;
	}

	/**
	 * The movie time shown now, in milliseconds.
	 */
	public int getTimeMs() {
		return timeMs;
	}

	public void setScript(GlAnimatedMovieScript script) {
		this.script = script;
		timeMs = 0;
		// Shows the first frame at once, without starting playback.
		view.showFrame(script, 0);
	}

	/**
	 * Stops and forgets the current movie.
	 */
	public void reset() {
		stop();
		if (script != null) {
			// The view's context is used to free the script's bitmaps and videos.
			script.release(view.getContext());
		}
		script = null;
		timeMs = 0;
	}

	public void play() {
		if (script == null) {
			return;
		}
		// Cancels any run in progress, so play always restarts from time 0.
		stop();
		timeMs = 0;
		start();
	}

	public void pause() {
		if (!playing) {
			return;
		}
		playing = false;
		handler.removeCallbacks(frameRunnable);
		audioPlayer.pause();
	}

	public void resume() {
		// Only a movie paused part-way resumes; at 0 or at the end, play must be called instead.
		if (playing || script == null || timeMs <= 0 || timeMs >= script.getDurationMs()) {
			return;
		}
		// Paused at 3000 ms and resumed at uptime 10000, the start becomes 7000, so the next frame
		// computes 3000 again.
		startUptimeMs = SystemClock.uptimeMillis() - timeMs;
		playing = true;
		audioPlayer.resume();
		handler.post(frameRunnable);
	}

	public void stop() {
		// Audio and onMovieStopped are touched only when something was playing, so a second stop
		// is silent.
		boolean wasPlaying = playing;
		playing = false;
		handler.removeCallbacks(frameRunnable);
		if (wasPlaying) {
			audioPlayer.stop();
			if (onMovieStateChangeListener != null) {
				onMovieStateChangeListener.onMovieStopped(this);
			}
		}
	}

	public void release() {
		// reset stops and frees the script; the audio player is freed after it.
		reset();
		audioPlayer.release();
	}

	/**
	 * Drops the listeners; the controller is not used again.
	 */
	public void destroy() {
		onMovieStateChangeListener = null;
		onPlayerActionListener = null;
		onPlayEndListener = null;
	}

	private void start() {
		view.setEndControlsVisible(false);
		// The start is backdated by timeMs, which play has set to 0.
		startUptimeMs = SystemClock.uptimeMillis() - timeMs;
		playing = true;
		// Without a sound path the movie plays silently.
		if (script.getSoundPath() != null) {
			audioPlayer.play(script.getSoundPath());
		}
		if (onMovieStateChangeListener != null) {
			onMovieStateChangeListener.onMovieStarted(this);
		}
		// Posting rather than calling directly draws the first frame after this method returns.
		handler.post(frameRunnable);
	}
}
