/*
 * Drives the player the factory returns against Robolectric's ShadowMediaPlayer, which is given a
 * 5000 ms duration for an empty file, so no real decoding takes place. The first test calls
 * setDataSource, start, seekTo, pause and release in that order. It checks the duration, the
 * playing state, the seek callback and the position. The second test expects setDataSource on a
 * path that does not exist to throw IOException.
 */
package com.ixneren.exoplayer.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ixneren.common.android.media.MediaPlayerImplementation;
import com.ixneren.common.android.media.MediaPlayerImplementationFactory;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A sound file played the way the slideshow plays its sound: prepared, started, sought, paused.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoMediaPlayerImplementationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSoundFilePlaysSeeksAndPauses() throws IOException {
        File sound = new File(context.getFilesDir(), "sound.mp3");
        // The file only has to exist and stays empty; the shadow supplies the media info, keyed by
        // this absolute path.
        sound.createNewFile();
        // the media player of the host plays a 5 s sound from this file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayerImplementation player = MediaPlayerImplementationFactory.create(context);
        player.setDataSource(sound.getAbsolutePath());
        // No prepare call is made, so the test expects setDataSource to leave the player ready,
        // with the 5000 ms duration registered above.
        assertEquals(5000, player.getDuration());
        player.start();
        assertTrue(player.isPlaying());

        // A one-element array lets the anonymous Runnable set the flag, because captured locals
        // must be effectively final.
        final boolean[] seekDone = {false};
        player.setOnSeekCompleteListener(new Runnable() {
            @Override
            public void run() {
                seekDone[0] = true;
            }
        });
        player.seekTo(2000);
        // Idling the main looper for 100 ms runs what was posted there; the assert that follows
        // expects this to include the seek-complete callback.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(seekDone[0]);
        // 2000 is the seekTo target, so the position must land exactly on it.
        assertEquals(2000, player.getCurrentPosition());
        player.pause();
        assertFalse(player.isPlaying());
        player.release();
    }

    @Test
    public void aFileThatCannotBePlayedFailsToPrepare() {
        MediaPlayerImplementation player = MediaPlayerImplementationFactory.create(context);
        // The file is never created, so setDataSource must throw; reaching fail() means it did
        // not.
        try {
            player.setDataSource(new File(context.getFilesDir(), "missing.mp3").getAbsolutePath());
            fail();
        } catch (IOException expected) {
        }
    }
}
