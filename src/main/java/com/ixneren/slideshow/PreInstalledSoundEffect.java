/*
 * Lists the bundled sound effects, each with a short code, a raw resource, a target file name, a
 * length in milliseconds and a volume. copySoundEffects copies every raw resource to its file name
 * on a background thread. A failed copy is logged and reported, and the loop goes on to the next
 * effect, so one bad resource does not stop the rest.
 */
package com.ixneren.slideshow;

import android.content.Context;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Files;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.slideshow.lib.R;

import java.io.IOException;

public enum PreInstalledSoundEffect {
  /**
   * Constructor arguments come in the order code, resource, file name, duration, volume, which
   * differs from the order of the field declarations.
   */
  BREAKING_GLASS("bgls", R.raw.sound_effect_breaking_glass, "sound_effect_breaking_glass.m4a", 1040, 1.0f),
  FLAME_ARROW("flm", R.raw.sound_effect_flame_arrow, "sound_effect_flame_arrow.m4a", 860, 1.0f),
  SUMO("sumo", R.raw.sound_effect_sumo, "sound_effect_sumo.m4a", 400, 1.0f),
  RIPPLE("ripple", R.raw.sound_effect_ripple, "sound_effect_ripple.m4a", 750, 1.0f),
  BUBBLES("bubbles", R.raw.sound_effect_bubbles, "sound_effect_bubbles.m4a", 1900, 1.0f),
  SUNBEAM("snbm", R.raw.sound_effect_sunbeam, "sound_effect_sunbeam.m4a", 2000, 1.0f);

  private static final String TAG = PreInstalledSoundEffect.class.getSimpleName();

  private String code;
  private String fileName;
  private int rawResId;
  private final int durationMs;
  private final float volume;

  PreInstalledSoundEffect(String code, int rawResId, String fileName, int durationMs, float volume) {
    this.code = code;
    this.fileName = fileName;
    this.rawResId = rawResId;
    this.durationMs = durationMs;
    this.volume = volume;
  }

  public static void copySoundEffects(final Context context) {
    // Returns at once; the files may not exist yet when the caller goes on.
    AndroidUtil.runInBackground(new Runnable() {
      @Override
      public void run() {
        for (PreInstalledSoundEffect sound : PreInstalledSoundEffect.values()) {
          try {
            // The resource is written under the effect's own file name, with the last two
            // arguments passed to Files.copyRawResource as they stand.
            Files.copyRawResource(context, sound.getRawResId(), sound.getFileName(), "", false);
          } catch (IOException e) {
            Log.error(TAG, "failed copying sound_effect: " + sound.name(), e);
            HandledExceptionLoggerFactory.getLogger().logException(e);
          }
        }
      }
    });
  }

  public int getDurationMs() {
    return durationMs;
  }

  public String getCode() {
    return code;
  }

  public int getRawResId() {
    return rawResId;
  }

  public String getFileName() {
    return fileName;
  }

  public float getVolume() {
    return volume;
  }
}
