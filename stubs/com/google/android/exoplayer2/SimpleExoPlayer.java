// Stand-in for ExoPlayer 2 (r2.4 line, not served here): a player of local media files, here
// played by android.media.MediaPlayer. It has a video and an audio renderer; the sound plays,
// pictures are not shown. Listeners hear of each state change (and of a changed playWhenReady):
// READY after prepare (at once, as prepare is synchronous here), BUFFERING and then READY for a
// seek, ENDED at the end, IDLE on an error or after stop.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {
  private static final int[] rendererTypes = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO};

  private final MediaPlayer mediaPlayer = new MediaPlayer();
  private final List<EventListener> listeners = new ArrayList<>();
  private boolean playWhenReady;
  private int state = STATE_IDLE;

  SimpleExoPlayer(Context context, TrackSelector trackSelector) {
    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
      @Override
      public void onSeekComplete(MediaPlayer mp) {
        if (state == STATE_BUFFERING) {
          setState(STATE_READY);
        }
      }
    });
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
      }
    });
  }

  @Override
  public void addListener(EventListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(EventListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void prepare(MediaSource mediaSource) {
    mediaPlayer.reset();
    try {
      // Takes only a local file path from an ExtractorMediaSource; any other source fails the cast
      // and comes out as a player error.
      mediaPlayer.setDataSource(((ExtractorMediaSource) mediaSource).getUri().getPath());
      // Prepares on this thread, so READY is reported before prepare returns and BUFFERING never
      // comes first; the real player prepares on its own thread.
      mediaPlayer.prepare();
    } catch (IOException | RuntimeException e) {
      for (EventListener listener : new ArrayList<>(listeners)) {
        listener.onPlayerError(new ExoPlaybackException(e));
      }
      setState(STATE_IDLE);
      return;
    }
    setState(STATE_READY);
    if (playWhenReady) {
      mediaPlayer.start();
    }
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady == playWhenReady) {
      return;
    }
    this.playWhenReady = playWhenReady;
    if (state == STATE_READY || state == STATE_BUFFERING) {
      if (playWhenReady) {
        mediaPlayer.start();
      } else if (mediaPlayer.isPlaying()) {
        mediaPlayer.pause();
      }
    }
    notifyState();
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void seekTo(long positionMs) {
    // A seek while IDLE or BUFFERING is dropped, whereas the real player takes it.
    if (state == STATE_READY || state == STATE_ENDED) {
      setState(STATE_BUFFERING);
      mediaPlayer.seekTo((int) positionMs);
    }
  }

  @Override
  public void stop() {
    if (state != STATE_IDLE) {
      mediaPlayer.stop();
      setState(STATE_IDLE);
    }
  }

  @Override
  public void release() {
    listeners.clear();
    mediaPlayer.release();
  }

  @Override
  public int getRendererCount() {
    return rendererTypes.length;
  }

  @Override
  public int getRendererType(int index) {
    return rendererTypes[index];
  }

  @Override
  public long getDuration() {
    return state == STATE_IDLE ? C.TIME_UNSET : mediaPlayer.getDuration();
  }

  @Override
  public long getCurrentPosition() {
    return state == STATE_IDLE ? 0 : mediaPlayer.getCurrentPosition();
  }

  public void setVolume(float volume) {
    mediaPlayer.setVolume(volume, volume);
  }

  private void setState(int state) {
    this.state = state;
    notifyState();
  }

  private void notifyState() {
    for (EventListener listener : new ArrayList<>(listeners)) {
      listener.onPlayerStateChanged(playWhenReady, state);
    }
  }
}
