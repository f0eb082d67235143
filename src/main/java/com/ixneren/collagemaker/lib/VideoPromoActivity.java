/*
 * Shows an animated movie preview of a saved collage with a randomly chosen sound and animation
 * style, plus a button that opens the store page of another app. onCreate loads the collage
 * document, then waits for the player view's first layout to learn the frame size. After that it
 * picks the random style, queues bitmap rendering on one worker thread, and prepares a
 * MediaPlayer. Loader tasks write into shared bitmap fields, and the movie script's providers read
 * those fields when asked, so the movie shows whatever has loaded so far. Playback starts and
 * stops through togglePreview, with a Handler task that restarts the preview after a delay. The
 * activity finishes on resume once the promoted package is installed.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.CommonAnalyticsConstants;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.CollageRenderer;
import com.ixneren.common.android.collagemaker.ImageLoader;
import com.ixneren.common.android.collagemaker.model.Background;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.media.model.Sound;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.BitmapProvider;
import com.ixneren.common.android.video.LazyMemoryBitmapProvider;
import com.ixneren.common.android.video.MoviePlayerView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Presents a video promotion activity.
 */
public class VideoPromoActivity extends AppCompatActivity implements MoviePlayerView.OnPlayStateChangeListener {
  /**
   * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
   * toggleTask runs on the UI thread.
   */
  private Handler handler = new Handler();
  private MoviePlayerView moviePlayer;
  private String documentId;
  private Context context;
  private Collage collage;
  private Layouts layouts = new Layouts();
  private BackgroundShapes backgroundShapes = new BackgroundShapes();
  private Frames frames;
  private CollageRenderer collageRenderer = new CollageRenderer();
  private Stickers stickers;
  private Textures textures;
  private Sounds sounds;

  /**
   * Stays null when playSound finds no sound or MediaPlayer.create fails; every use checks for
   * null.
   */
  private MediaPlayer mediaPlayer = null;
  /**
   * True from the start branch of togglePreview until stopPreview. toggleTask and onPlayStarted
   * read it, so a scheduled toggle never stops a running preview and audio starts only during a
   * preview.
   */
  private boolean previewRunning = false;
  /**
   * Read from the player after its first layout and zero before that, so the loaders must not be
   * submitted until onGlobalLayout has run.
   */
  private int frameWidth;
  private int frameHeight;
  private ImageView playButton;

  /**
   * Written by loader tasks on the worker thread and read by the script's bitmap providers; null
   * means not rendered yet.
   */
  private Bitmap backgroundBitmap = null;
  private Bitmap frameBitmap = null;
  private Bitmap[] holeBitmaps = null;
  private Bitmap[] floatingBitmaps = null;

  /**
   * A single thread runs the queued loaders one at a time, in the order loadBitmaps submits them.
   */
  private ExecutorService loaderExecutor = Executors.newFixedThreadPool(1);

  /**
   * Renders the background at 75% of the frame size, for example 1080x1920 becomes 810x1440, then
   * asks the player to redraw so it picks up the new bitmap.
   */
  class BackgroundImageLoader implements Runnable {
    private Collage collage;

    BackgroundImageLoader(Collage collage) {
      this.collage = collage;
    }

    @Override
    public void run() {
      Background background = collage.getBackground();
      int w = (int) (frameWidth * .75f);
      int h = (int) (frameHeight * .75f);

      Layout layout = layouts.getLayoutOf(collage);

      Bitmap bg = collageRenderer.createBackgroundBitmap(context, background, layout, w, h, 0, backgroundShapes, textures);
      backgroundBitmap = bg;
      // postInvalidate may be called off the UI thread, unlike invalidate.
      moviePlayer.postInvalidate();
    }
  }

  /**
   * Takes the frame bitmap from a bundled resource when the frame id has no name, and otherwise
   * loads it by name at 75% of the frame width.
   */
  class FrameImageLoader implements Runnable {
    private Collage collage;

    FrameImageLoader(Collage collage) {
      this.collage = collage;
    }

    @Override
    public void run() {
      int w = (int) (frameWidth * .75f);

      String frameUri = frames.getFrameName(context, collage.getBackground().getFrameId());
      if (frameUri == null) {
        frameBitmap = BitmapFactory.decodeResource(context.getResources(),
                frames.getResId(context, collage.getBackground().getFrameId()));
      } else {
        frameBitmap = ImageLoader.load(context, frameUri, w).getBitmap();
      }
      moviePlayer.postInvalidate();
    }
  }

  /**
   * Renders the image in hole number index at full frame size, applying the collage's border
   * width, border color and corner factor, with pictures read from the document's directory.
   */
  class HoleImageLoader implements Runnable {
    private Collage collage;
    private int index;

    HoleImageLoader(Collage collage, int i) {
      this.collage = collage;
      this.index = i;
    }

    @Override
    public void run() {
      int w = frameWidth;
      int h = frameHeight;

      Background background = collage.getBackground();
      Layout layout = layouts.getLayoutOf(collage);
      float borderSize = collage.getBorderWidthRatio();
      int borderColor = collage.getBorderColor();

      String docsDir = Files.getDocumentDir(context, documentId);
      Bitmap holeBitmap = collageRenderer.createHoleImageBitmap(context,
              background.getShapeId(),
              background.getFrameId(),
              collage.getImagesInHoles().get(index),
              layout.getHoles().get(index),
              w, h, borderSize, borderColor, collage.getRoundCornerFactor(), docsDir,
              backgroundShapes, frames, stickers);

      // Each task writes only its own slot of the array that loadBitmaps sized, so tasks never
      // overwrite each other's results.
      holeBitmaps[index] = holeBitmap;
      moviePlayer.postInvalidate();
    }
  }

  /**
   * Like HoleImageLoader, but for free-floating images, which have no border, hole or frame.
   */
  class FloatingImageLoader implements Runnable {
    private Collage collage;
    private int index;

    FloatingImageLoader(Collage collage, int i) {
      this.collage = collage;
      this.index = i;
    }

    @Override
    public void run() {
      int w = frameWidth;
      int h = frameHeight;

      String docsDir = Files.getDocumentDir(context, documentId);
      Bitmap holeBitmap = collageRenderer.createFloatingImageBitmap(context,
              collage.getFloatingImages().get(index),
              w, h, collage.getRoundCornerFactor(), docsDir, stickers);

      floatingBitmaps[index] = holeBitmap;
      moviePlayer.postInvalidate();
    }
  }

  /**
   * Start-only: if a preview is already running when the delay expires, nothing happens.
   */
  private Runnable toggleTask = new Runnable() {
    @Override
    public void run() {
      if (!previewRunning) {
        togglePreview();
      }
    }
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.l);
    
    context = this;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
    stickers = new Stickers();
    frames = new Frames(this);
    textures = new Textures(this);
    sounds = new Sounds(this);
    new MovieAnimationStyles(this);

    // The intent must carry extras. The "did" string names the document whose text and image
    // directory are loaded below.
    documentId = getIntent().getExtras().getString("did");
    moviePlayer = findViewById(R.id.L);
    moviePlayer.setBackgroundColor(0);
    moviePlayer.setOnPlayStateChangeListener(this);
    // With pausing off, the player only starts and stops, and onPlayPaused stays empty.
    moviePlayer.setPauseEnabled(false);

    findViewById(R.id.j).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });

    findViewById(R.id.m).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        openDownloadPage();
      }
    });
    // The shared layout's FAQ and Support buttons belong to the help screen.
    findViewById(R.id.Z).setVisibility(View.GONE);
    findViewById(R.id.a0).setVisibility(View.GONE);
    playButton = findViewById(R.id.s0);
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        togglePreview();
      }
    });

    
    // If the document cannot be parsed, the activity logs the error, reports it, shows a message
    // and returns before the layout listener is added, so no loading or playback starts.
    String collageDoc = Files.loadDocumentText(this, documentId);
    try {
      collage = CollageSerializer.deserialize(collageDoc);
    } catch (IOException e) {
      Log.error("VideoPromo", "Could not deserialize: " + collageDoc, e);
      AnalyticsFactory.getInstance().logEvent("errorLoadingCollage");
      AndroidUtil.showMessage(this, R.string.p);
      this.finish();
      return;
    }

    // Removing the listener first makes this body run once, for the first layout only.
    moviePlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        moviePlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        
        frameWidth = moviePlayer.getFrameWidth();
        frameHeight = moviePlayer.getFrameHeight();
        
        // Must run before playSound, which reads the sound id chosen here.
        randomizeSoundAndAnimation();

        loadBitmaps();

        // The sound is only prepared here. It is started from onPlayStarted when the movie begins.
        playSound(collage.getSoundId(), false);
      }
    });
  }

  /**
   * Recycles any earlier bitmaps, then sizes the arrays from the collage and queues the loaders:
   * background, then frame, then each hole, then each floating image. It returns at once while
   * rendering continues on the worker thread.
   */
  private void loadBitmaps() {
    playButton.setEnabled(false);

    if (backgroundBitmap != null) {
      backgroundBitmap.recycle();
      backgroundBitmap = null;
    }

    if (frameBitmap != null) {
      frameBitmap.recycle();
      frameBitmap = null;
    }

    if (holeBitmaps != null) {
      for (Bitmap b : holeBitmaps) {
        if (b != null) {
          b.recycle();
        }
      }
      holeBitmaps = null;
    }

    if (floatingBitmaps != null) {
      for (Bitmap b : floatingBitmaps) {
        if (b != null) {
          b.recycle();
        }
      }
      floatingBitmaps = null;
    }

    // The arrays are created before any task is submitted, so each task's index is in range. An
    // empty list gives a zero-length array and queues no tasks.
    holeBitmaps = new Bitmap[collage.getImagesInHoles().size()];
    floatingBitmaps = new Bitmap[collage.getFloatingImages().size()];

    loaderExecutor.submit(new BackgroundImageLoader(collage));
    // The frame loader is queued only when the collage has a background with a frame id.
    if (collage.getBackground() != null && collage.getBackground().getFrameId() != null) {
      loaderExecutor.submit(new FrameImageLoader(collage));
    }

    for (int i = 0; i < collage.getImagesInHoles().size(); i++) {
      loaderExecutor.submit(new HoleImageLoader(collage, i));
    }
    for (int i = 0; i < collage.getFloatingImages().size(); i++) {
      loaderExecutor.submit(new FloatingImageLoader(collage, i));
    }
    playButton.setEnabled(true);
  }

  /**
   * Each pick maps Math.random() into [0, n-1]. For example, 4 sounds and a random value of 0.8
   * give (int) 3.2 = 3. The animation is chosen from the three listed styles and stored by its
   * enum name.
   */
  private void randomizeSoundAndAnimation() {
    int numberOfSounds = sounds.count();
    int index = (int) (Math.random() * numberOfSounds);
    String randomSound = sounds.getAt(index).getId();
    collage.setSoundId(randomSound);

    MovieStyle.Style[] animations = new MovieStyle.Style[] {
            MovieStyle.Style.LARGE_PAN,
        MovieStyle.Style.BEATER,
        MovieStyle.Style.DROP_INTO_HOLE
    };
    int index2 = (int) (Math.random() * animations.length);
    MovieStyle.Style randomAnimation = animations[index2];
    collage.setAnimationId(randomAnimation.name());
  }

  /**
   * Releases any earlier player first so only one exists. A bundled sound is created from its
   * resource id and any other sound from its file path. An unknown id leaves mediaPlayer null, and
   * the preview then runs silently.
   */
  private void playSound(String soundId, boolean shouldAutoStart) {
    releaseMediaPlayer();

    Sounds sounds = new Sounds(this);
    Sound sound = sounds.getById(soundId);

    if (sound != null) {
      if (sound.getUri().isFromResources()) {
        mediaPlayer = MediaPlayer.create(this, sound.getUri().getResourceId(context));
      } else {
        String fullPath = sounds.getSoundPath(this, soundId);
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(fullPath)));
      }
    }
  }

  private void releaseMediaPlayer() {
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }
  
  /**
   * The providers read the activity's bitmap fields each time they load, rather than capturing
   * them now. A script built before loading finishes can therefore still get bitmaps that arrive
   * later.
   */
  private AnimatedMovieScript buildMovieScript() {
    MovieDirector movieDirector = new MovieDirector(this);
    
    MovieDirector.MovieBitmapProvider movieBitmapProvider = new MovieDirector.MovieBitmapProvider() {
      @Override
      public BitmapProvider getFloatingImageBitmapProvider(final int index) {
        LazyMemoryBitmapProvider.BitmapLoader holeBitmapLoader = new LazyMemoryBitmapProvider.BitmapLoader() {
          @Override
          public Bitmap loadBitmap() {
            // Returns null when the arrays have not been created or the index is outside them.
            if (floatingBitmaps != null && index >= 0 && index < floatingBitmaps.length) {
              return floatingBitmaps[index];
            }
            return null;
          }
        };
        return new LazyMemoryBitmapProvider(holeBitmapLoader);
      }
      
      @Override
      public BitmapProvider getFrameBitmapProvider() {
        LazyMemoryBitmapProvider.BitmapLoader backgroundBitmapLoader = new LazyMemoryBitmapProvider.BitmapLoader() {
          @Override
          public Bitmap loadBitmap() {
            return frameBitmap;
          }
        };
        return new LazyMemoryBitmapProvider(backgroundBitmapLoader);
      }
      
      @Override
      public BitmapProvider getBackgroundBitmapProvider() {
        LazyMemoryBitmapProvider.BitmapLoader floatingBitmapLoader = new LazyMemoryBitmapProvider.BitmapLoader() {
          @Override
          public Bitmap loadBitmap() {
            return backgroundBitmap;
          }
        };
        return new LazyMemoryBitmapProvider(floatingBitmapLoader);
      }

      @Override
      public BitmapProvider getHoleImageBitmapProvider(final int index) {
        LazyMemoryBitmapProvider.BitmapLoader bitmapLoader = new LazyMemoryBitmapProvider.BitmapLoader() {
          @Override
          public Bitmap loadBitmap() {
            if (holeBitmaps != null && index >= 0 && index < holeBitmaps.length) {
              return holeBitmaps[index];
            }
            return null;
          }
        };
        return new LazyMemoryBitmapProvider(bitmapLoader);
      }
    };
    
    return movieDirector.createScript(collage, documentId, movieBitmapProvider, 
            backgroundShapes, frames, layouts, sounds);
  }
  

  /**
   * Resets the preview to a stopped state, and optionally picking a
   * new sound.
   * 
   * @param shouldRandomizeSound Whether to randomize the sound and animation, or not.
   */
  private void resetPreview(boolean shouldRandomizeSound) {
    // Hides and stops the movie. The scheduled toggle then starts a fresh preview after 15 seconds
    // unless something cancels it first.
    moviePlayer.setVisibility(View.INVISIBLE);
    moviePlayer.stopPlaying();
    if (shouldRandomizeSound) {
      randomizeSoundAndAnimation();
      playSound(collage.getSoundId(), false);
    }
    scheduleToggle(15000);
  }
  
  private void openDownloadPage() {
    AnalyticsFactory.getInstance().logEvent("fsPromoDownloadClick");
    AndroidUtil.openAppStorePage(this, CommonAnalyticsConstants.ReferrerSource.DOC_LIST, Application.videoCollageMakerPackage);
  }

  /**
   * Removing any pending toggle first keeps at most one scheduled toggle in the queue.
   */
  private void scheduleToggle(int delayMillis) {
    cancelScheduledToggle();
    handler.postDelayed(toggleTask, delayMillis);
  }
  
  private void cancelScheduledToggle() {
    handler.removeCallbacks(toggleTask);
  }

  private void pauseSound() {
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
  }

  /**
   * Clears the running flag first so toggleTask can start a later preview. The sound is only
   * paused, so the same player can restart from zero. With a fade, the reset waits for the 600 ms
   * fade-out to end; without one, it happens at once.
   */
  private void stopPreview(boolean withFade, final boolean shouldRandomizeSound) {
    previewRunning = false;
    playButton.setImageResource(R.drawable.L);
    pauseSound();

    if (withFade) {
      AlphaAnimation anim = new AlphaAnimation(1f, 0f);
      anim.setDuration(600);
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          resetPreview(shouldRandomizeSound);
        }
      });

      moviePlayer.startAnimation(anim);
    } else {
      resetPreview(shouldRandomizeSound);
    }
  }

  /**
   * A running preview stops with a fade and a new random sound and style. Otherwise a fresh script
   * is built from the current collage, the player fades in over 300 ms and playback starts.
   */
  private void togglePreview() {
    if (previewRunning) {
      stopPreview(true, true);
    } else {
      // Starting by hand cancels any pending automatic start, so the preview is not toggled again.
      cancelScheduledToggle();
      previewRunning = true;
      playButton.setImageResource(R.drawable.P);
      final AnimatedMovieScript moviePlayerScript = buildMovieScript();
      moviePlayer.setScript(moviePlayerScript);
      moviePlayer.setVisibility(View.VISIBLE);
      AlphaAnimation anim = new AlphaAnimation(0f, 1f);
      anim.setDuration(300);
      moviePlayer.startAnimation(anim);
          
      moviePlayer.startPlayback(300);
    }
  }

  @Override
  protected void onDestroy() {
    cancelScheduledToggle();
    // shutdownNow drops queued loaders and interrupts the one running, so no rendering continues
    // after the activity is gone.
    loaderExecutor.shutdownNow();
    releaseMediaPlayer();
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops without a fade or re-randomizing, since the activity is leaving the screen.
    pauseSound();
    if (previewRunning) {
      stopPreview(false, false);
    }
    // stopPreview schedules a restart through resetPreview, so this cancel has to come after it to
    // keep the preview from starting while paused.
    cancelScheduledToggle();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The promoted app is already installed, so the promo is no longer needed.
    if (AndroidUtil.isPackageInstalled(this, Application.videoCollageMakerPackage)) {
      // Records the dismissal, saves it in the background, and finishes.
      Prefs prefs = Prefs.getInstance(this);
      Prefs.getInstance(this).dismissVideoPromo();
      prefs.savePrefsAsync();
      finish();
    } else {
      if (previewRunning) {
        stopPreview(false, false);
      }
      // Any preview left running is reset, and a new one starts one second after returning to the
      // screen.
      scheduleToggle(1000);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    AnalyticsFactory.getInstance().onActivityStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AnalyticsFactory.getInstance().onActivityStop(this);
  }
  
  @Override
  public void onPlayPaused(MoviePlayerView moviePlayer) {
  }

  @Override
  public void onPlayStarted(MoviePlayerView moviePlayer) {
    // Audio restarts from the beginning each time the movie starts, and only while a preview is
    // running and a player exists.
    if (previewRunning && mediaPlayer != null) {
      mediaPlayer.seekTo(0);
      mediaPlayer.start();
    }
  }

  @Override
  public void onFrameChanged(MoviePlayerView moviePlayer, int currentFrame) {
  }

  @Override
  public void onFrameCountChanged(MoviePlayerView moviePlayer, int totalFrames) {
  }

  @Override
  public void onPlayCompleted(MoviePlayerView moviePlayer) {
    // Each finished run fades out and picks a new sound and style. resetPreview then schedules the
    // next run 15 seconds later.
    stopPreview(true, true);
  }
}
