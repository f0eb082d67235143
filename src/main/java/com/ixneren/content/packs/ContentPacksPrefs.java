/*
 * Keeps the content-pack settings in memory and persists them in EncryptedPreferences. The single
 * instance loads every value once when first requested. Callers then change fields through setters
 * and markRecentlyUsed and must call save or saveAsync to write them; save writes all values
 * together and commits. Pack objects are stored as a list of Gson JSON strings, and entries that
 * fail to parse are dropped and the list is rewritten.
 */
package com.ixneren.content.packs;

import android.content.Context;

import com.google.gson.Gson;
import com.ixneren.common.android.HandledExceptionLogger;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.obfuscation.EncryptedPreferences;
import com.ixneren.common.android.obfuscation.PreferenceObfuscator;
import com.ixneren.content.catalog.ContentPack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentPacksPrefs {
	private static final String PREF_FILE_NAME = "com.ixneren.contentpacks";
	
	//shared preferences keys
	private static final String KEY_INSTALLED_PACKS = PREF_FILE_NAME + ".ip";
	/**
	 * Stored values are found only under these exact strings, so renaming a key leaves earlier
	 * data unread.
	 */
	private static final String KEY_UPDATED_PACK_IDS = PREF_FILE_NAME + ".up";
	private static final String KEY_SHOW_NEW_PACKS = PREF_FILE_NAME + ".sn";
	private static final String KEY_PACK_UNLOCK_TIMES = PREF_FILE_NAME + ".ut";
	// this key does not use PREF_FILE_NAME as its prefix
	private static final String KEY_PACK_INSTALL_TIMES = "com.ixneren.conttentpacks.it";
	private static final String KEY_HAS_SHOWN_NEW_ALERT = PREF_FILE_NAME + ".hsrnai";
	private static final String KEY_RECENTLY_USED_PACKS = PREF_FILE_NAME + ".rus";
	private static final String KEY_DOWNLOADED_ALL_PACKS = PREF_FILE_NAME + ".dap";
	
	private static ContentPacksPrefs instance = null;
	
	//preferences
	private Set<String> installedPacks;
	private Set<String> updatedPackIds;
	private Map<String, Long> unlockTimes;
	private Map<String, Long> installTimes;
	private Map<String, ContentPack> packs;
	private boolean showNewPacks;
	private boolean hasShownNewAlert;
	private List<String> recentlyUsedPacks;
	
	/**
	 * Builds from the application context only; the context itself is not kept.
	 */
	public static synchronized ContentPacksPrefs getInstance(Context context) {
		if (instance == null) { 
			instance = new ContentPacksPrefs(context.getApplicationContext());
		}
		return instance;
	}
	
	private List<String> serializePacks() {
	    final String delimeter = "|";
	    Gson gson = new Gson();
	    List<String> packsJsons = new ArrayList<String>(packs.size());
	    // Order follows the HashMap, not insertion; a pack whose JSON contains a pipe is stored
	    // with a space instead, so a description A|B comes back as A B, while the in-memory pack
	    // keeps the pipe.
	    for(ContentPack pack : packs.values()) {
	        String json = gson.toJson(pack);
	        if (json.contains(delimeter)) {
	            //can't have pipes in json
	            HandledExceptionLoggerFactory.getLogger().logException(new IllegalStateException("Replacing pipes in json with blanks: " + json));
	            json = json.replace(delimeter, " ");
	        }
	        packsJsons.add(json);
	    }
	    
	    return packsJsons;
	}

    private void loadPacks(Context context, List<String> packsJsons) {
        Gson gson = new Gson();
        packs = new HashMap<String, ContentPack>(packsJsons.size());
        boolean needsSave = false;
        // Any Throwable per entry, including a parse failure, skips only that entry; needsSave
        // then rewrites the stored list without it.
        for (String json : packsJsons) {
            try {
                ContentPack pack = gson.fromJson(json, ContentPack.class);
                addPack(pack);
            } catch (Throwable e) {
                HandledExceptionLogger logger = HandledExceptionLoggerFactory.getLogger();
                logger.logMessage("Malformed json:" + json);
                logger.logMessage("Entire value:" + packsJsons);
                logger.logException(e);
                needsSave = true;
            }
            
        }
        
        if (needsSave) {
            save(context);
        }
    }
	
    /**
     * Keyed by id, so a later pack with the same id replaces the earlier one.
     */
    synchronized void addPack(ContentPack pack) {
        packs.put(pack.getId(), pack);
    }

	private ContentPacksPrefs(Context context) {
		PreferenceObfuscator editor = EncryptedPreferences.getPreferences(context);
		installedPacks = editor.getStringSet(KEY_INSTALLED_PACKS, new HashSet<String>());
		updatedPackIds = editor.getStringSet(KEY_UPDATED_PACK_IDS, new HashSet<String>());
		// Defaults apply when a key is absent: new packs shown, alert not yet shown, empty
		// collections.
		showNewPacks = editor.getBoolean(KEY_SHOW_NEW_PACKS, true);
		unlockTimes = editor.getLongMap(KEY_PACK_UNLOCK_TIMES, new HashMap<String, Long>());
		installTimes = editor.getLongMap(KEY_PACK_INSTALL_TIMES, new HashMap<String, Long>());
		hasShownNewAlert = editor.getBoolean(KEY_HAS_SHOWN_NEW_ALERT, false);
		recentlyUsedPacks = editor.getStringList(KEY_RECENTLY_USED_PACKS, new ArrayList<String>());
		List<String> packsJsons = editor.getStringList(KEY_DOWNLOADED_ALL_PACKS, new ArrayList<String>());
		// Must stay last: loadPacks may call save, which writes every field, so all of them have
		// to be loaded first.
		loadPacks(context, packsJsons);
	}
	
	public synchronized void markRecentlyUsed(String packId) {
	    // Moves the id to the front without duplicates: [a, b, c] with c gives [c, a, b]. The list
	    // has no size limit and is persisted only by save.
	    int ndx = recentlyUsedPacks.indexOf(packId);
	    if (ndx >= 0) {
	        recentlyUsedPacks.remove(ndx);
	    }
	    
	    recentlyUsedPacks.add(0, packId);
	}
	
	/**
	 * Returns a copy, so edits by the caller reach prefs only through setInstallTimes.
	 */
	synchronized Map<String, Long> getInstallTimes() {
	  Map<String, Long> copy = new HashMap<String, Long>();
	  copy.putAll(installTimes);
	  return copy;
	}
	
	/**
	 * Returns the live set, unlike getUpdatedPackIds and getInstallTimes, which copy.
	 */
	Set<String> getInstalledPacks() {
		return installedPacks;
	}
	
	ContentPack getPack(String id) {
	    return packs.get(id);
	}
	
	/**
	 * A live view of the pack map; removals through it change the stored packs.
	 */
	Collection<ContentPack> getPacks() {
	    return packs.values();
	}
	
	public List<String> getRecentlyUsedPacks() {
	    return recentlyUsedPacks;
	}
	
	Map<String, Long> getUnlockTimes() {
		return unlockTimes;
	}
	
	synchronized Set<String> getUpdatedPackIds() {
      return new HashSet<String>(updatedPackIds);
    }
	
	public boolean isShowNewPacks() {
		return showNewPacks;
	}
	
	synchronized ContentPack removePack(String id) {
	    return packs.remove(id);
	}
	
	public synchronized void save(Context context) {
		PreferenceObfuscator editor = EncryptedPreferences.getPreferences(context);
		
		editor.putStringSet(KEY_INSTALLED_PACKS, installedPacks);
		editor.putStringSet(KEY_UPDATED_PACK_IDS, updatedPackIds);
		editor.putBoolean(KEY_SHOW_NEW_PACKS, showNewPacks);
		editor.putLongMap(KEY_PACK_UNLOCK_TIMES, unlockTimes);
		editor.putLongMap(KEY_PACK_INSTALL_TIMES, installTimes);
		editor.putBoolean(KEY_HAS_SHOWN_NEW_ALERT, hasShownNewAlert);
		editor.putStringList(KEY_RECENTLY_USED_PACKS, recentlyUsedPacks);
		// Serialized while holding the lock, so it reflects the packs at save time.
		List<String> packsJson = serializePacks();
		editor.putStringList(KEY_DOWNLOADED_ALL_PACKS, packsJson);
		
		editor.commit();
	}
	
	/**
	 * Executes save in a background thread, and returns immediately.
	 */
	public void saveAsync(final Context context) {
	    // Each call starts a new thread; the synchronized save keeps concurrent writes from
	    // overlapping, but their order is not fixed.
	    final Context appContext = context.getApplicationContext();
	    new Thread() {
	        @Override
	        public void run() {
	            save(appContext);
	        }
	    }.start();
	}
	
	synchronized void setInstallTimes(Map<String, Long> installTimes) {
	    // Keeps the caller's map itself, so later changes to it are saved too, unlike
	    // setInstalledPacks and setUpdatedPackIds, which copy.
	    this.installTimes = installTimes;
	}
	
	void setInstalledPacks(Set<String> installedPacks) {
		this.installedPacks = new HashSet<String>(installedPacks);
	}

	public void setShowNewPacks(boolean showNewPacks) {
		this.showNewPacks = showNewPacks;
	}

	void setUnlockTimes(Map<String, Long> unlockTimes) {
		this.unlockTimes = unlockTimes;
	}
	
	synchronized void setUpdatedPackIds(Set<String> updatedPackIds) {
      this.updatedPackIds = new HashSet<String>(updatedPackIds);
    }
}
