/*
 * Builds the app's catalogue of sounds and registers it with the shared SoundProvider registry.
 * loadSounds gathers an optional silent track, every Sound described by a JSON file in the sounds
 * directory, and a fixed set of raw-resource tracks. It then clears the registry and registers
 * them in that order. Static state keeps the load from repeating on each construction and
 * remembers which JSON sounds count as recent. Helpers import and delete user sounds in that
 * directory and turn a sound id into a file path.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ixneren.common.FileUtil;
import com.ixneren.common.android.HandledExceptionLogger;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.IxnerenAppInfo;
import com.ixneren.common.android.collagemaker.SoundProvider;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.common.android.media.model.Sound;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Sounds extends SoundProvider {

  /**
   * Reads two JSON layouts. The versioned one (classVersion must be 2) has a title and a nested
   * uri object. The older one uses name, and its audio file is taken to be the id plus .mp3.
   */
  private static class SoundDeserializer implements JsonDeserializer<Sound> {

    /**
     * Any element that is not a number makes getAsInt throw, which loadSounds catches per file.
     */
    private static int[] parseBeats(JsonArray beatsJson) {
      int[] beats = new int[beatsJson.size()];
      int i=0;
      for (JsonElement beatJson : beatsJson) {
        beats[i++] =  beatJson.getAsInt();
      }
      return beats;
    }

    @Override
    public Sound deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      Log.assertTrue(json.isJsonObject());

      JsonObject sound = json.getAsJsonObject();

      if (sound.has("classVersion")) {
        int classVersion = sound.get("classVersion").getAsInt();
        if (classVersion != 2) {
          throw new JsonParseException("Unknown Sound class version: " + classVersion);
        }

        String id = sound.get("id").getAsString();
        String title = sound.get("title").getAsString();

        JsonObject uriJson = sound.get("uri").getAsJsonObject();
        AssetUri uri = AssetUri.fromAssetUriString(uriJson.get("uri").getAsString());
        int durationMillis = sound.get("duration").getAsInt();		

        int[] beatsInMillis = parseBeats(sound.get("beats").getAsJsonArray());

        Sound retSound = new com.ixneren.common.android.media.model.Sound(id, title, uri, durationMillis, beatsInMillis, false);

        return retSound;
      }

      String id = sound.get("id").getAsString();
      String title = sound.get("name").getAsString();

      JsonElement soundResIdJson = sound.get("soundResId");
      // Old-format files that reference a resource id are rejected; a missing or zero soundResId
      // is accepted.
      if (soundResIdJson != null && soundResIdJson.getAsInt() != 0) {
        throw new JsonParseException("Not expecting resource Id when deserializing sound from json file. got: " + soundResIdJson.toString());
      }

      AssetUri uri =  AssetUri.fromExternal(id + ".mp3");
      int durationMillis = sound.get("duration").getAsInt();		

      int[] beatsInMillis = parseBeats(sound.get("beats").getAsJsonArray());

      Sound retSound = new com.ixneren.common.android.media.model.Sound(id, title, uri, durationMillis, beatsInMillis, false);

      return retSound;
    }
  }
  private static final String TAG = Sounds.class.getSimpleName();
  /**
   * Shared by all instances and true until a full loadSounds completes, so constructing a Sounds
   * loads only when no complete load has happened yet.
   */
  private static boolean needsReload = true;

  /**
   * Holds the JSON-loaded sounds whose files changed recently; rebuilt on every load and checked
   * by isRecentSound.
   */
  private static Set<Sound> recentSounds = new HashSet<Sound>();

  public Sounds(Context context) {
    if (needsReload) {
      loadSounds(context);
    }
  }

  private static void addBuiltInSound(List<Sound> list, String name, String title, int durationMillis, int[] beatsInMillis) {
    new StringBuilder().append("adding sound: ").append( name);
    list.add(new com.ixneren.common.android.media.model.Sound(name, title, AssetUri.fromRaw(name), durationMillis, beatsInMillis, false));
  }

  static boolean deleteImportedSound(Context context, Sound sound) throws IOException {
    if (!isImportedSound(sound)) {
      throw new IllegalArgumentException();
    }

    String soundsDir = Files.getSoundsDir(context);
    if (soundsDir == null) {
      throw new IOException("SD not mounted");
    }

    boolean result = true;
    // The JSON sidecar shares the audio file's base name, e.g. imported_12345678.mp3 pairs with
    // imported_12345678.json.
    String[] filesToDelete = new String[]{
        FileUtil.joinPath(soundsDir, sound.getUri().getName()),
        FileUtil.joinPath(soundsDir, FileUtil.removeExtension(sound.getUri().getName()) + ".json")
    };
    
    new StringBuilder().append("deleting imported sound: ").append( sound.getTitle()).append( " files: ").append( Arrays.toString(filesToDelete));
    
    for (String file : filesToDelete) {
      // delete runs before the &&, so every file is attempted even after an earlier failure; the
      // result is true only if both deletions succeed.
      result = new File(file).delete() && result;
    }

    return result;
  }

  /**
   * Resolves the sounds directory and delegates; this method does not register the new sound.
   */
  static String importSound(Context context, String inputFile, String filename, int lengthMillis) throws IOException {
    SoundImporter soundImporter = new SoundImporter();
    String soundsDir = Files.getSoundsDir(context);
    if (soundsDir == null) {
      throw new IOException("SD not mounted");
    }
    return soundImporter.importAudioFile(inputFile, filename, lengthMillis, soundsDir);
  }

  static boolean isImportedSound(Sound sound) {
    return SoundImporter.isImportedSound(sound);
  }

  /**
   * A sound from a downloaded pack: neither built in nor imported by the user.
   */
  boolean isFromPack(Sound sound) {
    return !sound.getUri().isFromResources() && !isImportedSound(sound);
  }

  /**
   * Synchronized on the class so concurrent loads cannot interleave their clear and register
   * steps.
   */
  public static synchronized void loadSounds(Context context) {
    recentSounds.clear();

    // Set first and cleared only at the end, so a load that throws partway leaves it true and the
    // next constructor tries again.
    needsReload = true;

    List<Sound> sounds = new ArrayList<Sound>();

    if (IxnerenAppInfo.getCurrentApp(context) == IxnerenAppInfo.VIDEO_COLLAGE_MAKER) {
      sounds.add(new com.ixneren.common.android.media.model.Sound("sound_mute", "None", AssetUri.fromRaw("sound_mute_new"), 10000, new int[]{1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000}, false));
    }

    String soundsDir = Files.getSoundsDir(context);
    if (soundsDir != null) {
      // A JSON sound is recent when its file was modified within the last 43,200,000 ms (12 hours)
      // and more than 180,000 ms (3 minutes) after install time, so files written around install
      // are not marked.
      long twelveHoursAgo = System.currentTimeMillis() - 12*(60*60*1000);
      long installTimePlusBuffer = Prefs.getInstance(context).getInstallTime() + 3*(60*1000); 
      
      File soundsDirFile = new File(soundsDir);

      // A missing sounds directory or a null listing skips file loading, leaving only the built-in
      // sounds.
      File[]sjsonFiles = FileUtil.listFiles(soundsDirFile);
      if (sjsonFiles != null) {
        Gson gson = new GsonBuilder()
        .registerTypeAdapter(com.ixneren.common.android.media.model.Sound.class, new SoundDeserializer()).create();

        String sjson;
        for (File sjsonFile : sjsonFiles) {
          // Reset for each file, so the corrupt-json key records "null" when reading fails before
          // the text is assigned.
          sjson = null;
          try {
            if (!sjsonFile.getName().endsWith(".json")) {
              continue;
            }

            sjson = FileUtil.readFileAsString(sjsonFile.getAbsolutePath());
            Sound sound = gson.fromJson(sjson, com.ixneren.common.android.media.model.Sound.class);
            if (sound != null) {
              new StringBuilder().append("adding contentpack sound: ").append( sound.getId());
              sounds.add(sound);
              
              long soundFileDate = sjsonFile.lastModified();
              if (soundFileDate > twelveHoursAgo && soundFileDate > installTimePlusBuffer) {
                recentSounds.add(sound);
              }
            } else {
              Log.warning(TAG, "Could not load contentpack sound: " + sjsonFile.getName());
            }
          } catch (IOException e) {
            Log.error(TAG, "error loading sound: " + sjsonFile.getAbsolutePath() + ": ", e);
          } catch (Exception e) {
            HandledExceptionLogger logger = HandledExceptionLoggerFactory.getLogger();
            logger.setCustomKey("Corrupt Json", String.valueOf(sjson));
            logger.logException(e);
          }
        }
      }
    }

    if (IxnerenAppInfo.getCurrentApp(context) == IxnerenAppInfo.VIDEO_COLLAGE_MAKER) {
      addBuiltInSound(sounds, "fp_east_of_tunisia", "Tunisia", 9200, new int[]{250,700,800,1100,1380,1800,1920,2230,2520,2940,3040,3390,3670,4090,4190,4500,4800,5240,5340,5650,5940,6400,6500,6820,7080,7500,7600,7900,8200,8700,8800});
      addBuiltInSound(sounds, "d_mystery", "Mystery", 8500, new int[]{535,970,1405,1840,2275,2710,3145,3580,4015,4450,4885,5320,5755,6190,6625,7060,7495});
      addBuiltInSound(sounds, "d_dance_1", "Dance", 15500, new int[]{500,1400,2300,3200,4150,5100,6000,6950,7900,8850,9750,10650,11550,12450,13400});
      addBuiltInSound(sounds, "d_wedding", "Wedding", 13000, new int[]{940,1650,2360,3070,3780,4490,5200,5910,6620,7330,8040,8750,9460,10170,10880,11590,12300});
    }

    addBuiltInSound(sounds, "fp_waterford", "Waterford", 7600, new int[]{400,825,1250,1675,2100,2525,2950,3375,3800,4225,4650,5075,5500,5925,6350,6775});
    addBuiltInSound(sounds, "fp_morning_snowflake", "Snowflake", 12700, new int[]{300,1200,2200,3400,4600,5500,6500,7700,9800});

    // The registry is cleared only after the new list is complete, then filled in list order.
    SoundProvider.clear();
    for (Sound s : sounds) {
      SoundProvider.register(s);
    }

    needsReload = false;
  }

  /**
   * Resource-backed sounds have no file path and yield null; others resolve under the sounds
   * directory.
   */
  public String getSoundPath(Context c, String soundId) {
    AssetUri songUri = getById(soundId).getUri();

    if (songUri.isFromResources()) {
      return null;
    } else {
      return FileUtil.joinPath(Files.getSoundsDir(c), songUri.getName());
    }
  }

  /**
   * Membership relies on Sound's equals and hashCode.
   */
  boolean isRecentSound(Sound sound) {
    return recentSounds.contains(sound);
  }
}
