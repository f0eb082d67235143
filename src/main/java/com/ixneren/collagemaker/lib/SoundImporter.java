/*
 * Copies a user-chosen mp3 or m4a file into a sounds directory under a new random id, detects its
 * beats, and writes a JSON description of the resulting Sound next to the audio file. Imported
 * sounds are recognised afterwards only by the id prefix.
 */
package com.ixneren.collagemaker.lib;

import com.google.gson.Gson;
import com.ixneren.common.FileUtil;
import com.ixneren.common.StringGenerator;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.common.android.media.model.Sound;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SoundImporter {
  public static boolean isImportedSound(Sound sound) {
    return isImportedId(sound.getId());
  }
  
  /**
   * Throws NullPointerException on a null id.
   */
  public static boolean isImportedId(String soundId) {
    return soundId.startsWith("imported_");
  }
  
  public String importAudioFile(final String inputFile, String filename, int lengthMillis, String destinationDirectory) throws UnsupportedEncodingException, IOException {
    FileUtil.ensureDirectoryExists(destinationDirectory, true);
    
    String audioFormat = FileUtil.getExtension(inputFile);
    
    // The extension check is case-insensitive; any other format is rejected before anything is
    // copied.
    if (!audioFormat.equalsIgnoreCase("mp3") && !audioFormat.equalsIgnoreCase("m4a")) {
      throw new UnsupportedEncodingException("Not an mp3 file");
    }

    String id = newImportedId(filename);
    String destPath = FileUtil.joinPath(destinationDirectory,  id + "." + audioFormat);
    int i=0;
    // On a collision a new random id is drawn and the counter appended. For example, if
    // imported_12345678 is taken, the next try with i=0 might be imported_876543210. The loop
    // repeats until the path is free, and the final id also names the JSON file.
    while (FileUtil.exists(destPath)) {
      id = newImportedId(filename) + String.valueOf(i);
      String newDestPath = FileUtil.joinPath(destinationDirectory, id + "." + audioFormat);
      new StringBuilder().append("File already exist: " ).append(destPath).append( " changing to: ").append( newDestPath);
      destPath = newDestPath;
      ++i;
    }
    
    // Beats are detected from the source file before the copy, so if detection throws, nothing has
    // been copied.
    int[] beatsInMillis = Application.getBeatDetector().detectBeats(lengthMillis, inputFile);
    FileUtil.copy(inputFile, destPath);
    
    String jsonPath = FileUtil.joinPath(destinationDirectory, id + ".json");
    Sound newSound = new Sound(id, filename, AssetUri.fromExternal(FileUtil.getName(destPath)), lengthMillis, beatsInMillis, true);
    
    FileUtil.writeString(jsonPath, new Gson().toJson(newSound));
    
    String.format("Imported: %s duration %d from: %s to %s", filename, lengthMillis, inputFile, destinationDirectory);
    return id;
  }
  
  public String newImportedId(String filename) {
    return "imported_" + StringGenerator.generate(StringGenerator.AlphaBet.DIGITS, 8);
  }
}
