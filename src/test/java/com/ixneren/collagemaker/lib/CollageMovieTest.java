/*
 * Makes collage movies through MovieDirector and plays them on a MoviePlayerView. The background,
 * hole photos and floating photo come from in-memory solid-colour bitmaps, so a pixel's colour
 * tells which image is on screen. Time moves only when the test advances Robolectric's main-looper
 * clock by set amounts, and frames are drawn into bitmaps at chosen moments. One test plays each
 * style to its end, one checks the built-in sounds' WAV data against their declared length and
 * beats, and one checks that a one-beat pack sound gives each photo its turn.
 */
package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.media.model.Sound;
import com.ixneren.common.android.video.AnimatedMovieScript;
import com.ixneren.common.android.video.BitmapProvider;
import com.ixneren.common.android.video.MemoryBitmapProvider;
import com.ixneren.common.android.video.MoviePlayer;
import com.ixneren.common.android.video.MoviePlayerView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * A collage movie made in each style and played to its end, the way the editor plays it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageMovieTest {
    /**
     * The side of the square player view and of every drawn frame, in pixels.
     */
    private static final int SIZE = 400;
    /**
     * A fresh set-up activity for each test instance. It serves as the context for files,
     * resources and the player view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Red and blue photos in the two holes of rect_2_h, a green one floating at the top right, to
     * the beats of a built-in sound; the photos are also in the document for the full-frame shots.
     */
    private Collage twoPhotoCollage(String documentId, MovieStyle.Style style) throws IOException {
        // The folder is created before the photos are written because FileOutputStream does not
        // create parent folders.
        File dir = new File(Files.getDocumentDir(activity, documentId));
        dir.mkdirs();
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN};
        String[] names = {"red.png", "blue.png", "green.png"};
        for (int i = 0; i < names.length; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, names[i]))) {
                solid(64, 48, colors[i]).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Collage collage = new Collage("rect_2_h");
        collage.addImageInHole(new Image(0, "file:red.png", null, 0.5f, 0.5f, 0, false, 0, 0));
        collage.addImageInHole(new Image(0, "file:blue.png", null, 0.5f, 0.5f, 0, false, 0, 0));
        // The floating photo is centred at three quarters across and a quarter down. The
        // last-frame check looks for green at that point.
        collage.addFloatingImage(new Image(0, "file:green.png", null, 0.75f, 0.25f, 0.2f, false, 0, 5));
        collage.setSoundId("fp_waterford");
        // The animation id is the style's enum name.
        collage.setAnimationId(style.name());
        return collage;
    }

    private AnimatedMovieScript createScript(Collage collage, String documentId) {
        final Bitmap background = solid(SIZE, SIZE, Color.GRAY);
        // Red for hole 0 and blue for hole 1. Index 0 and 1 are the only valid ones, matching the
        // two holes of rect_2_h.
        final Bitmap[] holes = {solid(100, 200, Color.RED), solid(100, 200, Color.BLUE)};
        final Bitmap floating = solid(40, 40, Color.GREEN);
        return new MovieDirector(activity).createScript(collage, documentId, new MovieDirector.MovieBitmapProvider() {
            public BitmapProvider getBackgroundBitmapProvider() {
                return new MemoryBitmapProvider(background);
            }

            public BitmapProvider getFrameBitmapProvider() {
                // No frame image is given for these movies.
                return null;
            }

            public BitmapProvider getHoleImageBitmapProvider(int index) {
                return new MemoryBitmapProvider(holes[index]);
            }

            public BitmapProvider getFloatingImageBitmapProvider(int index) {
                // Every floating image index gets the same green bitmap.
                return new MemoryBitmapProvider(floating);
            }
        }, new BackgroundShapes(), new Frames(activity), new Layouts(), new Sounds(activity));
    }

    private Bitmap drawFrame(View view) {
        // The frame starts out black, so any area the view leaves unpainted shows as black rather
        // than transparent.
        Bitmap frame = solid(SIZE, SIZE, Color.BLACK);
        view.draw(new Canvas(frame));
        return frame;
    }

    /**
     * Plays the script on a view of SIZE, as the editor's player does, until it has started;
     * events gets the player's state changes.
     */
    private MoviePlayerView play(AnimatedMovieScript script, final List<String> events) throws InterruptedException {
        MoviePlayerView view = new MoviePlayerView(activity);
        // The view is measured and laid out at exactly SIZE square, so drawing it fills the whole
        // frame bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, SIZE, SIZE);
        MoviePlayer player = new MoviePlayer(view);
        player.setOnMovieStateChangeListener(new MoviePlayer.OnMovieStateChangeListener() {
            public void onMovieStarted(MoviePlayer moviePlayer) {
                events.add("started");
            }

            public void onMovieEnded(MoviePlayer moviePlayer) {
                events.add("ended");
            }

            public void onMoviePaused(MoviePlayer moviePlayer) {
                events.add("paused");
            }

            public void onMovieResumed(MoviePlayer moviePlayer) {
                events.add("resumed");
            }
        });

        view.setScript(script);
        view.startPlayback(300);
        // the bitmaps load on a thread of their own
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return view;
    }

    @Test
    public void eachStyleEndsOnTheCollageWithEachPhotoInPlace() throws Exception {
        for (MovieStyle.Style style : MovieStyle.Style.values()) {
            List<String> events = new ArrayList<>();
            // Each style gets its own document id, so the styles' photo folders do not share
            // files.
            MoviePlayerView view = play(createScript(twoPhotoCollage("movie_" + style, style), "movie_" + style), events);
            // Until the end is reached, the only event must be the start.
            assertEquals(style + " started", "[started]", events.toString());

            // the sound lasts 7600 ms; its last frame shows the whole collage
            ShadowLooper.idleMainLooper(7590, TimeUnit.MILLISECONDS);
            Bitmap last = drawFrame(view);
            // The photos are sampled in the lower half of the frame, away from the floating photo
            // at (3/4, 1/4).
            assertEquals(style + " left photo", Color.RED, last.getPixel(SIZE / 4, SIZE * 3 / 4));
            assertEquals(style + " right photo", Color.BLUE, last.getPixel(SIZE * 3 / 4, SIZE * 3 / 4));
            assertEquals(style + " floating photo", Color.GREEN, last.getPixel(SIZE * 3 / 4, SIZE / 4));

            // Another 20 ms takes the clock past 7600 ms. A frame is drawn and the looper drained
            // before the ended event is expected.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawFrame(view);
            ShadowLooper.idleMainLooper();
            assertEquals(style + " ended", "[started, ended]", events.toString());
        }
    }

    @Test
    public void eachBuiltInSoundLastsItsDeclaredLengthAndClicksOnItsBeats() throws Exception {
        for (Sound sound : new Sounds(activity).getAll()) {
            // the preview plays the sound's raw resource
            AudioInputStream wav = AudioSystem.getAudioInputStream(new BufferedInputStream(
                    activity.getResources().openRawResource(sound.getUri().getResourceId(activity))));
            float rate = wav.getFormat().getFrameRate();
            // Frames divided by rate gives seconds, so 335160 frames at 44100 Hz round to 7600 ms.
            assertEquals(sound.getId(), sound.getDuration(), Math.round(1000 * wav.getFrameLength() / rate));
            // Holds the whole sample data, one frame size for each frame.
            byte[] samples = new byte[(int) wav.getFrameLength() * wav.getFormat().getFrameSize()];
            new DataInputStream(wav).readFully(samples);
            for (int beat : sound.getBeats()) {
                // A beat at b ms falls at frame round(b × rate / 1000). At 44100 Hz, 3000 ms is
                // frame 132300, or byte 264600 with 2-byte frames. The sample at that point must
                // differ from the file's first byte.
                assertNotEquals(sound.getId() + " at " + beat, samples[0],
                        samples[Math.round(beat * rate / 1000) * wav.getFormat().getFrameSize()]);
            }
        }
    }

    @Test
    public void toASoundWithOneBeatEachPhotoHasItsTurnInOrder() throws Exception {
        // a pack sound of 10.5 s with a single beat
        File json = new File(Files.getSoundsDir(activity), "one_beat.json");
        json.getParentFile().mkdirs();
        // Writes a pack sound description to the sounds folder, then reloads the sounds so that
        // the id "one_beat" can be found.
        FileUtil.writeString(json.getPath(), "{\"id\":\"one_beat\",\"name\":\"One beat\",\"duration\":10500,\"beats\":[3000]}");
        Sounds.loadSounds(activity);
        Collage collage = twoPhotoCollage("one_beat", MovieStyle.Style.ONE_BY_ONE);
        // Replaces the built-in sound that twoPhotoCollage set.
        collage.setSoundId("one_beat");
        AnimatedMovieScript script = createScript(collage, "one_beat");
        // The pack sound is removed and the sounds reloaded once the script is built. This keeps
        // it out of later lists, and the script is expected to play without it.
        json.delete();
        Sounds.loadSounds(activity);

        MoviePlayerView view = play(script, new ArrayList<String>());
        // the movie up to half a second before its end is cut in six even parts of 1666 ms; from
        // the first cut each photo in turn fills the frame
        int[] shown = new int[3];
        // Parts of 10000 / 6 ms begin at 1666, 3332 and 4998 ms. Sampling at 800 + 1666 = 2466,
        // 4132 and 5798 ms lands inside the second, third and fourth parts.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        for (int i = 0; i < shown.length; i++) {
            ShadowLooper.idleMainLooper(1666, TimeUnit.MILLISECONDS);
            shown[i] = drawFrame(view).getPixel(SIZE / 2, SIZE / 2);
        }
        // The photos are expected to fill the centre of the frame in turn: red, then blue, then
        // the green floating photo.
        assertArrayEquals(new int[]{Color.RED, Color.BLUE, Color.GREEN}, shown);
    }
}
