package com.ixneren.common.android.soundpicker;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.Files;
import com.ixneren.content.catalog.ContentItem;

import java.io.File;
import java.io.IOException;

/**
 * The sounds a movie can play: bundled ones and those installed from content packs, by file name.
 */
public class CardSoundPickerController {
	/**
	 * The file of a sound, or null without storage. Sounds from packs are in the packs' sound
	 * folder, bundled ones in the content root.
	 */
	public static String getSoundPath(Context context, String soundId) {
		String root = Files.getContentRootDir(context);
		if (root == null) {
			return null;
		}
		String packSound = FileUtil.joinPath(root, ContentItem.Type.SOUND.getFolderName(), soundId);
		return new File(packSound).exists() ? packSound : FileUtil.joinPath(root, soundId);
	}

	/**
	 * Makes sure the sound's file is there, copying a bundled sound if needed.
	 *
	 * @throws IOException when the sound is neither bundled nor installed
	 */
	public static void prepareSound(Context context, String soundId) throws IOException {
		String path = getSoundPath(context, soundId);
		if (path != null && new File(path).exists()) {
			return;
		}
		String name = FileUtil.removeExtension(soundId);
		int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		if (resId == 0) {
			throw new IOException("Sound not installed: " + soundId);
		}
		Files.copyRawResource(context, resId, soundId, "", false);
	}
}
