package com.ixneren.common.android.video;

import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays a sound along with the movie of a MoviePlayerView: from its start when the movie starts,
 * paused and resumed with it.
 */
public class MoviePlayer implements MoviePlayerView.OnPlayStateChangeListener {
	public interface OnMovieStateChangeListener {
		void onMovieStarted(MoviePlayer moviePlayer);

		void onMovieEnded(MoviePlayer moviePlayer);

		void onMoviePaused(MoviePlayer moviePlayer);

		void onMovieResumed(MoviePlayer moviePlayer);
	}

	private final MoviePlayerView moviePlayerView;
	private MediaPlayer mediaPlayer;
	private OnMovieStateChangeListener onMovieStateChangeListener;
	private boolean paused;
	/**
	 * Set while stop pauses the view, which is no pause for the listener.
	 */
	private boolean stopping;

	public MoviePlayer(MoviePlayerView moviePlayerView) {
		this.moviePlayerView = moviePlayerView;
		moviePlayerView.setOnPlayStateChangeListener(this);
	}

	public void setOnMovieStateChangeListener(OnMovieStateChangeListener listener) {
		onMovieStateChangeListener = listener;
	}

	public void setSoundResource(int rawResId) {
		releaseSound();
		setSound(MediaPlayer.create(moviePlayerView.getContext(), rawResId));
	}

	public void setSoundUri(Uri uri) {
		releaseSound();
		setSound(MediaPlayer.create(moviePlayerView.getContext(), uri));
	}

	/**
	 * A sound set while the movie plays joins it at the movie's time.
	 */
	private void setSound(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
		if (mediaPlayer != null && moviePlayerView.isPlaying()) {
			mediaPlayer.seekTo(moviePlayerView.getCurrentTimeMillis());
			mediaPlayer.start();
		}
	}

	public void pause() {
		moviePlayerView.pausePlayback();
		pauseSound();
	}

	/**
	 * Stops the movie where it is and the sound, without telling the listener.
	 */
	public void stop() {
		stopping = true;
		moviePlayerView.pausePlayback();
		stopping = false;
		paused = false;
		pauseSound();
	}

	public void release() {
		moviePlayerView.stopPlaying();
		releaseSound();
	}

	private void pauseSound() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	private void releaseSound() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPlayPaused(MoviePlayerView moviePlayerView) {
		pauseSound();
		if (!stopping) {
			paused = true;
			if (onMovieStateChangeListener != null) {
				onMovieStateChangeListener.onMoviePaused(this);
			}
		}
	}

	@Override
	public void onPlayStarted(MoviePlayerView moviePlayerView) {
		boolean resumed = paused;
		paused = false;
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(moviePlayerView.getCurrentTimeMillis());
			mediaPlayer.start();
		}
		if (onMovieStateChangeListener != null) {
			if (resumed) {
				onMovieStateChangeListener.onMovieResumed(this);
			} else {
				onMovieStateChangeListener.onMovieStarted(this);
			}
		}
	}

	@Override
	public void onFrameChanged(MoviePlayerView moviePlayerView, int currentFrame) {
	}

	/**
	 * A new script: its first start is no resume.
	 */
	@Override
	public void onFrameCountChanged(MoviePlayerView moviePlayerView, int totalFrames) {
		paused = false;
	}

	@Override
	public void onPlayCompleted(MoviePlayerView moviePlayerView) {
		pauseSound();
		if (onMovieStateChangeListener != null) {
			onMovieStateChangeListener.onMovieEnded(this);
		}
	}
}
