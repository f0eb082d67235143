/*
 * Checks that a pack added to the content-pack preferences, together with its id in the installed
 * set, is written by save and read back by a fresh instance. The sound item's type and its int,
 * int-array and boolean attributes must come back unchanged. A restart is simulated by clearing
 * the private static instance field through reflection, so the next getInstance builds a new
 * object from storage. The test then scans every value stored in the "encrypted_prefs" shared
 * preferences and requires that none contains the pack id as readable text.
 */
package com.ixneren.content.packs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixneren.common.MultiTypeMap;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.catalog.ContentPack;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The installed packs and the packs made on the device (imported sounds) are kept across restarts,
 * and not as plain text.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPacksPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void installedAndGeneratedPacksSurviveARestartEncrypted() throws Exception {
        // Three value kinds are stored so that the round trip exercises each typed getter checked
        // below.
        MultiTypeMap attributes = new MultiTypeMap();
        attributes.putInt("duration", 3000);
        attributes.putIntArray("beats", new int[]{500, 1000});
        attributes.putBoolean("isImported", true);
        ContentPacksPrefs prefs = ContentPacksPrefs.getInstance(context);
        prefs.addPack(new ContentPack("imported_1", new ContentItem[]{new ContentItem("imported_1",
                ContentItem.Type.SOUND, AssetUri.fromExternal("imported_1.mp3"), null, "imported_1", attributes)}));
        // The test changes the collection getInstalledPacks returns and expects save to keep that
        // change, so it relies on that collection being the one save writes.
        prefs.getInstalledPacks().add("imported_1");
        prefs.save(context);

        // Nulling the singleton field makes getInstance build a new object from storage. Without
        // this it would return the same in-memory object and the asserts would prove nothing about
        // persistence. Renaming the field breaks this lookup.
        Field instance = ContentPacksPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ContentPacksPrefs restarted = ContentPacksPrefs.getInstance(context);

        assertTrue(restarted.getInstalledPacks().contains("imported_1"));
        ContentItem sound = restarted.getPack("imported_1").getItems().get(0);
        assertEquals(ContentItem.Type.SOUND, sound.getType());
        // The -1 default makes a lost key fail the assert instead of passing by chance; the false
        // default below does the same for the boolean.
        assertEquals(3000, sound.getAttributes().getInt("duration", -1));
        assertArrayEquals(new int[]{500, 1000}, sound.getAttributes().getIntArray("beats"));
        assertTrue(sound.getAttributes().getBoolean("isImported", false));
        // Only the stored values are checked, each through toString, not the keys they are stored
        // under.
        for (Object stored : context.getSharedPreferences("encrypted_prefs", Context.MODE_PRIVATE).getAll().values()) {
            assertFalse(stored.toString().contains("imported_1"));
        }
    }
}
