/*
 * Makes an ExoPlayer act as a MediaPlayerImplementation for local files. factoryBuilder builds a
 * player with its video renderers disabled, and setDataSource prepares a file and blocks until the
 * player reports ready or idle. Playback commands map onto playWhenReady. The State field is
 * written by the command methods and advanced in onPlayerStateChanged, which links each request to
 * the player event that completes it: preparing releases prepareSignal, and a seek runs the
 * seek-complete listener. setDataSource must come before seekTo or start, and release must come
 * last.
 */
package com.ixneren.exoplayer.lib;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.ixneren.common.Callbacks;
import com.ixneren.common.FileUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.MediaPlayerImplementation;
import com.ixneren.common.android.media.MediaPlayerImplementationFactory;
import com.ixneren.common.concurrent.OneTimeSignal;

import java.io.File;
import java.io.IOException;

/**
 * This makes the ExoPlayer look like a MediaPlayer by implementing MediaPlayerImplementation
 */
public class ExoMediaPlayerImplementation implements MediaPlayerImplementation, ExoPlayer.EventListener {


	/**
	 * Each video renderer is disabled so that only the other track types are played. Every player
	 * shares the one static track-selection factory.
	 */
	public static MediaPlayerImplementationFactory.Builder factoryBuilder = new MediaPlayerImplementationFactory.Builder() {
		@Override
		public MediaPlayerImplementation create(Context context) {
			final MappingTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
			SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
			for (int rendererIndex = 0; rendererIndex < player.getRendererCount(); ++rendererIndex) {
				switch (player.getRendererType(rendererIndex)) {
					case C.TRACK_TYPE_VIDEO:
						trackSelector.setRendererDisabled(rendererIndex, true);
						break;
				}
			}
			return new ExoMediaPlayerImplementation(context, player);
		}
	};

	enum State {
		WAITING_FOR_PREPARE, PAUSED, WAITING_FOR_SEEK, WAITING_FOR_PLAY, PLAYING, ERROR_PREPARING
	}

	private SimpleExoPlayer player;
	/**
	 * Signalled from onPlayerStateChanged, which lets setDataSource wait on the calling thread.
	 */
	private OneTimeSignal prepareSignal = new OneTimeSignal();
	private State state;
	private Callbacks.Callback<String> errorCallback;

	private static final ExtractorsFactory extractorsFactory =
			new DefaultExtractorsFactory();

	/**
	 * Created on the first setDataSource call and then shared by every instance.
	 */
	private static DataSource.Factory dataSourceFactory = null;

	private Runnable seekCompleteListener;
	private String sourcePath;

	private static TrackSelection.Factory trackSelectionFactory =
			new FixedTrackSelection.Factory();

	private ExoMediaPlayerImplementation(Context context, SimpleExoPlayer player) {
		this.player = player;
		player.addListener(this);
	}

	@Override
	public void pause() {
		Log.trace(sourcePath);
		player.setPlayWhenReady(false);
	}

	@Override
	public void setOnErrorListener(Callbacks.Callback<String> callback) {
		errorCallback = callback;
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		// The player takes a single volume, so the louder channel wins: setVolume(0.2f, 0.8f)
		// plays at 0.8.
		player.setVolume(Math.max(leftVolume, rightVolume));
	}

	@Override
	public boolean isPlaying() {
		// Reports the requested play state, which can be true while the player is still buffering.
		return player.getPlayWhenReady();
	}

	@Override
	public void setOnSeekCompleteListener(Runnable listener) {
		seekCompleteListener = listener;
	}

	@Override
	public void setDataSource(String path) throws IOException {
		// Only the file name is kept, for the trace logs.
		sourcePath = FileUtil.getName(path);
		Log.trace(sourcePath);
		if(dataSourceFactory == null) {
			dataSourceFactory = new FileDataSourceFactory();
		}
		Uri mediaUri = Uri.fromFile(new File(path));
		final MediaSource mediaSource = new ExtractorMediaSource(mediaUri, dataSourceFactory,
				extractorsFactory, null, null);

		state = State.WAITING_FOR_PREPARE;
		player.prepare(mediaSource);
		// Waits up to two seconds. A timeout and an idle state during preparation both become an
		// IOException, so a slow file fails the same way as a bad one.
		boolean didPrepare = prepareSignal.await(2000L);
		if (state == State.ERROR_PREPARING || !didPrepare) {
			throw new IOException("Error preparing: " + path);
		}
	}

	@Override
	public int getCurrentPosition() {
		// While the duration is unknown, both position and duration report 0.
		if(player.getDuration() == C.TIME_UNSET) {
			return 0;
		} else {
			return (int) player.getCurrentPosition();
		}
	}

	@Override
	public long getDuration() {
		if(player.getDuration() == C.TIME_UNSET) {
			return 0;
		} else {
			return (int) player.getDuration();
		}
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		Log.trace("isLoading: " + isLoading + " for: " + sourcePath);
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
		if (errorCallback != null) {
			errorCallback.onResult(error.getMessage());
		}
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int state) {
		// Only the player event that the current State is waiting for is acted on. Any other
		// combination leaves State as it is.
		if (this.state == State.WAITING_FOR_PREPARE) {
			if (state == ExoPlayer.STATE_READY) {
				this.state = State.PAUSED;
				prepareSignal.signal();
			} else if (state == ExoPlayer.STATE_IDLE) {
				this.state = State.ERROR_PREPARING;
				prepareSignal.signal();
			}
		} else if (this.state == State.WAITING_FOR_SEEK &&
				!playWhenReady &&
				state == ExoPlayer.STATE_READY) {
			// State goes back to PAUSED only when a listener is set. A seek made with no listener
			// stays in WAITING_FOR_SEEK.
			if (seekCompleteListener != null) {
				seekCompleteListener.run();
				this.state = State.PAUSED;
			}
		} else if (this.state == State.WAITING_FOR_PLAY &&
				playWhenReady &&
				state  == ExoPlayer.STATE_READY) {
			this.state = State.PLAYING;
		} else if (this.state == State.PLAYING &&
					!playWhenReady) {
			this.state = State.PAUSED;
		}

	}

	@Override
	public void onPositionDiscontinuity() {

	}

	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest) {

	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackGroupSelections) {

	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

	}

	@Override
	public void release() {
		Log.trace(sourcePath);
		player.removeListener(this);
		player.release();
		// After this, every method that touches the player throws NullPointerException, so release
		// must be the last call.
		player = null;
	}

	private void notifySeekListener() {
		// The listener is posted to the UI thread instead of being run inside seekTo. A null
		// listener is reported as a handled exception.
		AndroidUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (seekCompleteListener != null) {
					seekCompleteListener.run();
				} else {
					HandledExceptionLoggerFactory.getLogger().logException(new IllegalStateException("Was about to notify a null listener"));
				}
			}
		});
	}

	@Override
	public void seekTo(int msec) {
		Log.trace(sourcePath + " to ms: " + msec);
		long duration = getDuration();
		// With an unknown duration, getDuration returned 0. Every non-negative msec is then
		// answered by notifying the listener without seeking.
		if(player.getDuration() == C.TIME_UNSET) {
			HandledExceptionLoggerFactory.getLogger().logMessage("can't figure out duration for: " + sourcePath);
		}
		int currentPos = getCurrentPosition();
		// Seeking to the current position finishes at once. For example, at 1500 ms, seekTo(1500)
		// notifies without touching the player, but only if a listener is set; otherwise it falls
		// through to the checks below.
		if(currentPos == msec && seekCompleteListener != null) {
			notifySeekListener();
		} else if(msec >= duration) {
			//if we are asked to seek beyond the end, do not seek, just notify listener we are done
			notifySeekListener();
		} else {
			state = State.WAITING_FOR_SEEK;
			// Pausing first makes the seek end with playWhenReady false, which is the condition
			// onPlayerStateChanged waits for in WAITING_FOR_SEEK.
			player.setPlayWhenReady(false);
			player.seekTo(msec);
		}
	}

	@Override
	public void start() {
		Log.trace(sourcePath);
		// Becomes PLAYING once the player reports ready with playWhenReady true. A later pause
		// moves it to PAUSED.
		state = State.WAITING_FOR_PLAY;
		player.setPlayWhenReady(true);
	}

	@Override
	public void stop() {
		Log.trace(sourcePath);
		player.stop();

	}
}
