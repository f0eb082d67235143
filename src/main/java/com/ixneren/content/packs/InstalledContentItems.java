/*
 * Keeps a single, process-wide index of the content items from installed packs. It is built once
 * from the catalog packs and the locally generated packs, then updated as packs are installed,
 * loaded or removed. Items are indexed by id, by type, and by type then pack id, where an item
 * also appears under each pack it links to. Creating an animated sticker or a sound wraps the item
 * in a pack, marks the pack installed, indexes it and saves it through the prefs. Readers copy or
 * convert indexed items into sticker, sound, frame and texture models, and a revision counter lets
 * callers notice changes.
 */
package com.ixneren.content.packs;

import android.content.Context;

import com.ixneren.common.Benchmark;
import com.ixneren.common.MultiTypeMap;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.model.Texture;
import com.ixneren.common.android.media.model.AnimatedSticker;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.common.android.media.model.FacepartSticker;
import com.ixneren.common.android.media.model.Frame;
import com.ixneren.common.android.media.model.Sound;
import com.ixneren.common.android.media.model.Sticker;
import com.ixneren.content.catalog.CatalogReader;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.catalog.ContentItem.Type;
import com.ixneren.content.catalog.ContentPack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * holds the list of content items that are installed
 *
 */

public class InstalledContentItems {
    private static final String logTag = "InstalledContentItems";

    /**
     * Placeholder frame with id no_frame and an icon from the ic_remove drawable, built with a
     * null posInfo array. It goes through toFrame, so its attributes map must carry the posInfo
     * key that toFrame reads.
     */
    private final Frame noFrame = toFrame(new ContentItem("no_frame", Type.FRAME, null, AssetUri.fromDrawable("ic_remove"), null, createPosInfoAttributes(null)));

    /*
     * internal java data structures
     */

    private Map<String, ContentItem> itemsById = new HashMap<>();

    /**
     * Per-type lists keep insertion order. getItems hands out copies, never these lists.
     */
    private Map<Type, List<ContentItem>> itemsByType = new HashMap<>();

    // type -> pack id -> items
    private Map<Type, Map<String, List<ContentItem>>> itemsByTypeAndPack = new HashMap<>();

    // ids of items from packs installed within the last day
    private Set<String> newItemIds = new HashSet<>();

    // pack id -> set of types
    private Map<String, Set<Type>> packTypes = new HashMap<>();

    /*
     * //end internal java data structures
     */

    // Incremented whenever pack items are added or removed.
    private int revision = 0;

    // Shared empty list returned for types with no items.
    private static final List<ContentItem> emptyItems = new LinkedList<>();

    /**
     * The key written here must match the one toFrame reads. A null array is stored as is.
     */
    private static MultiTypeMap createPosInfoAttributes(float[] posInfo) {
        MultiTypeMap attributes = new MultiTypeMap();
        attributes.putFloatArray("posInfo", posInfo);
        return attributes;
    }

    /**
     * Created lazily by getInstance and never replaced.
     */
    private static InstalledContentItems instance;

    /**
     * The class lock ensures only one instance is created and its catalog is loaded once. Only the
     * first caller's context is used for loading; later contexts are ignored.
     */
    public static synchronized InstalledContentItems getInstance(Context context){
        if (instance == null){
            instance = new InstalledContentItems();
            // Other callers wait on the class lock until loading finishes, so this method never
            // returns a partly filled index.
            instance.loadCatalog(context);
        }

        return instance;
    }

    /**
     * converts a list of content items with the desired type to a list of stickers.
     * The underlying ContentItem could be of type Sticker, FacepartSticker or AnimatedSticker
     * @param items list of ContentItem. Can be of other type than requested
     * @param desiredType desired type
     * @return List of Sticker
     */
    private static List<Sticker> toStickers(List<ContentItem> items, Type desiredType) {
        // Items whose type differs from desiredType are dropped, so the result can be shorter than
        // the input. It is returned unmodifiable.
        List<Sticker> stickers = new ArrayList<>(items.size());
        for (ContentItem item:items){
            if (item.getType() == desiredType) {
                stickers.add(toSticker(item));
            }
        }

        return Collections.unmodifiableList(stickers);
    }

    /**
     * Every main animation value is mirrored into a matching preview key, so the preview plays
     * exactly like the sticker.
     */
    public Sticker createAnimatedSticker(Context context,
                                          String uri,
                                          int numberOfTiles,
                                          int tileWidth,
                                          int tileHeight,
                                          int gifDuration,
                                          int[] tileDurations) throws IOException {
        MultiTypeMap contentItemAttributes = new MultiTypeMap();

        contentItemAttributes.putString("naturalWidth", "0.35");
        contentItemAttributes.putBoolean("isGif", true);

        // With no per-tile durations the sticker loops at a fixed pace. With durations it uses
        // VARYING_DURATION_LOOP, and the durations are stored under frameDurations below.
        AnimatedSticker.AnimationMode animationMode = (tileDurations == null ?
                AnimatedSticker.AnimationMode.LOOP : AnimatedSticker.AnimationMode.VARYING_DURATION_LOOP);
        contentItemAttributes.putString("animationModeId", animationMode.name());
        contentItemAttributes.putString("previewAnimationModeId", animationMode.name());
        contentItemAttributes.putInt("cycleDurationMs", gifDuration);
        contentItemAttributes.putInt("previewCycleDurationMs", gifDuration);
        contentItemAttributes.putInt("numberOfTiles", numberOfTiles);
        contentItemAttributes.putInt("previewNumberOfTiles", numberOfTiles);
        contentItemAttributes.putInt("tileWidth", tileWidth);
        contentItemAttributes.putInt("previewTileWidth", tileWidth);
        contentItemAttributes.putInt("tileHeight", tileHeight);
        contentItemAttributes.putInt("previewTileHeight", tileHeight);
        if (tileDurations != null) {
            contentItemAttributes.putIntArray("frameDurations", tileDurations);
            contentItemAttributes.putIntArray("previewFrameDurations", tileDurations);
        }

        ContentPack contentPack;

        // The item id is the uri itself, and both its asset and its icon point to uri + ".png".
        // For example, uri "a/b" gives id "a/b" and files "a/b.png".
        ContentItem newItem = new ContentItem(uri, Type.ANIMATED_STICKER,
                AssetUri.fromExternal(uri + ".png"), AssetUri.fromExternal(uri + ".png"), "gif_virtual_pack_id", contentItemAttributes, true);
        ContentPacksPrefs contentPacksPrefs = ContentPacksPrefs.getInstance(context);
        // Reusing the saved virtual pack makes every created GIF collect in one pack. A fresh,
        // empty pack is made only when none has been saved yet.
        contentPack = contentPacksPrefs.getPack("gif_virtual_pack_id");
        if (contentPack == null) {
            contentPack = new ContentPack("gif_virtual_pack_id", false);
        }
        List<ContentItem> items = contentPack.getItems();

        // The whole pack is installed again after the append. addItem skips ids that are already
        // indexed, so earlier items of the pack are not indexed twice.
        items.add(newItem);
        installPack(context, contentPack);

        // The returned sticker is built from the new item alone, through the ANIMATED_STICKER
        // branch of toSticker.
        return toSticker(newItem);
    }

    /**
     * The pack is marked installed with the current time before its items are indexed. This order
     * matters because addItem reads that install time to decide whether the items count as new.
     * The prefs are saved last, so the pack is reloaded by loadCatalog on the next start.
     */
    private synchronized void installPack(Context context, ContentPack contentPack) {
        ContentPacksManager.getInstance().getInstaller().markInstalled(context, contentPack.getId(), System.currentTimeMillis());
        addPackItems(contentPack);
        ContentPacksPrefs prefs = ContentPacksPrefs.getInstance(context);
        prefs.addPack(contentPack);
        prefs.save(context);
    }

    /**
     * Runs once, from getInstance. It calls addItem directly rather than addPackItems, so revision
     * stays at 0 after loading.
     */
    private synchronized void loadCatalog(Context context) {
        ContentPacksInstaller installer = ContentPacksManager.getInstance().getInstaller();
        List<ContentPack> catalogPacks = CatalogReader.getInstance(context).getCatalog().getAllContentPacks();

        // Add generated Content Packs to the catalog ones
        ContentPacksPrefs prefs = ContentPacksPrefs.getInstance(context);
        Collection<ContentPack> packs = prefs.getPacks();

        final int totalSize = packs.size() + catalogPacks.size();
        List<ContentPack> allPacks = new ArrayList<>(totalSize);
        // Catalog packs come first and generated packs after them. This order fixes the install
        // times given to pre-installed packs and decides which pack owns an item id that appears
        // twice.
        allPacks.addAll(catalogPacks);
        allPacks.addAll(packs);

        final Benchmark benchmark = Benchmark.start("loadCatalog");

        // Pre-installed packs get install times 0, 1, 2 and so on, in list order. The first such
        // pack gets 0 and the second gets 1. These tiny values are always more than a day old, so
        // their items never count as new.
        int installingTime = 0;
        for(ContentPack pack:allPacks){
            if (pack.isPreInstalled()) {
                // pre-installed packs get increasing install times to preserve their order
                installer.markInstalled(context, pack.getId(), installingTime++);
            }

            // Types are collected from every pack, installed or not, so packHasType can answer for
            // packs that are not installed.
            Set<Type> types = new HashSet<>();
            List<ContentItem> items = pack.getItems();
            if (items != null) {
                for (ContentItem item : items) {
                    types.add(item.getType());
                    // Only items of installed packs are indexed. The check gives the same answer
                    // for every item of a pack, since it depends only on the pack id.
                    if (installer.isInstalled(pack.getId())) {
                        addItem(item, pack);
                    }
                }
            }

            // If a pack id appears both in the catalog and in the prefs, the later entry, from the
            // prefs, replaces the earlier type set.
            packTypes.put(pack.getId(), types);
        }

        benchmark.stop();
        // The count is of unique ids, so items skipped as duplicates are not included.
        Log.info(logTag, String.format(Locale.US, "Loaded %d content items from catalog. %s", itemsById.size(), benchmark.toString()));
    }

    private static Frame toFrame(ContentItem item) {
        Frame frame = new Frame(item.getId(), item.getIconUri(), item.getAssetUri(), item.getAttributes().getFloatArray("posInfo"));
        return frame;
    }

    /**
     * A missing duration becomes -1 and a missing isImported flag becomes false.
     */
    public static Sound toSound(ContentItem item) {
        Sound sound = new Sound(item.getId(), item.getAttributes().getString("title"),
                item.getAssetUri(), item.getAttributes().getInt("duration", -1),
                item.getAttributes().getIntArray("beats"), item.getAttributes().getBoolean("isImported", false),
                item.getAttributes().getStringArray("composingTracks"));
        return sound;
    }

    /**
     * Picks the model by item type. FACE_PART and ANIMATED_STICKER get their own classes. Every
     * other type, including non-sticker types, becomes a plain Sticker with layer 5 and
     * naturalWidth 0.3 when those keys are absent.
     */
    private static Sticker toSticker(final ContentItem item) {
        Sticker sticker;
        MultiTypeMap attributes = item.getAttributes();
        ContentItem.Type type = item.getType();
        if (type == Type.FACE_PART){
            // Unlike the other branches, a face part with no naturalWidth key keeps a null width
            // instead of taking the 0.3 default.
            Float naturalWidth = null;
            if (attributes.containsKey("naturalWidth")){
                naturalWidth = attributes.getFloat("naturalWidth", 0.3f);
            }

            FacepartSticker facepartSticker =
                    new FacepartSticker(item.getId(),
                            item.getAssetUri(),
                            naturalWidth,
                            attributes.getString("colorizeMode"),
                            attributes.getString("facepartType"));
            sticker = facepartSticker;
        } else if (type == Type.ANIMATED_STICKER) {
            // Missing tile counts and sizes become -1, missing cycle durations become 0, and a
            // missing isGif flag becomes false.
            AnimatedSticker animatedSticker =
                    new AnimatedSticker(item.getId(),
                            item.getAssetUri(),
                            attributes.getFloat("naturalWidth", 0.3f),
                            attributes.getString("colorizeMode"),
                            attributes.getInt("numberOfTiles", -1),
                            attributes.getInt("tileWidth", -1),
                            attributes.getInt("tileHeight", -1),
                            attributes.getInt("cycleDurationMs", 0),
                            attributes.getString("animationModeId"),
                            attributes.getInt("thumbnail", -1),
                            attributes.getIntArray("frames"),
                            attributes.getIntArray("frameDurations"),
                            item.getIconUri(),
                            attributes.getInt("previewNumberOfTiles", -1),
                            attributes.getInt("previewTileWidth", -1),
                            attributes.getInt("previewTileHeight", -1),
                            attributes.getInt("previewCycleDurationMs", 0),
                            attributes.getString("previewAnimationModeId"),
                            attributes.getIntArray("previewFrames"),
                            attributes.getIntArray("previewFrameDurations"),
                            item.isHidden(),
                            attributes.getBoolean("isGif", false));
            sticker = animatedSticker;
        } else {
            sticker = new Sticker(item.getId(),
                    item.getAssetUri(), attributes.getFloat("naturalWidth", 0.3f),
                    item.getAttributes().getInt("layer", 5), item.isHidden(),
                    attributes.getString("colorizeMode"));
        }
        return sticker;
    }

    /**
     * Textures default to a naturalWidth of 0.25, not the 0.3 used for stickers.
     */
    public static Texture toTexture(ContentItem item) {
        MultiTypeMap attributes = item.getAttributes();
        Texture texture = new Texture(item.getId(),
                attributes.getFloat("naturalWidth", 0.25f),
                item.isHidden());

        return texture;
    }

    /**
     * Not synchronized itself; its callers installPack and loadPack hold the instance lock.
     * Revision is bumped once per pack, even if every item was already indexed. It is not bumped
     * when the pack has no item list.
     */
    private void addPackItems(ContentPack contentPack) {
        if (contentPack.getItems() != null) {
            List<ContentItem> items = contentPack.getItems();
            for (ContentItem item : items) {
                addItem(item, contentPack);
            }
            revision++;
        }
    }

    private synchronized void removePackItems(ContentPack contentPack) {
        if (contentPack.getItems() != null) {
            // The pack's own list is dropped from every type first. This covers items whose owning
            // pack is this one but which are not linked back to it.
            for (Type type : itemsByTypeAndPack.keySet()) {
                itemsByTypeAndPack.get(type).remove(contentPack.getId());
            }
            List<ContentItem> items = contentPack.getItems();
            for (ContentItem item : items) {
                // Each item is then taken out of the id, type and new-item indexes, and out of the
                // lists of the packs it links to.
                removeItem(item);
            }
            revision++;
        }
    }

    /**
     * Looks up linked-pack lists under the item's own type, matching how addItem filed them.
     */
    private void removeItem(ContentItem item) {
        itemsById.remove(item.getId());
        ContentItem.Type type = item.getType();
        itemsByType.get(type).remove(item);

        newItemIds.remove(item.getId()); // keeping newItemIds clean

        // Remove from packs
        String[] packIds = item.getLinkedPacks();

        if (packIds != null) {
            for (String packId : packIds) {
                List<ContentItem> linkedItems = itemsByTypeAndPack.get(type).get(packId);
                if (linkedItems != null) {
                    linkedItems.remove(item);
                }
            }
        }
    }

    /**
     * The first pack to add an id owns it. For example, if packs A and B both hold item x, only
     * A's list for x's type contains it, and B's add is ignored entirely.
     */
    private void addItem(ContentItem item, ContentPack owningPack) {
        if (itemsById.get(item.getId()) != null) {
            // already added
            return;
        }
        itemsById.put(item.getId(), item);

        ContentItem.Type type = item.getType();

        List<ContentItem> typedItemsList = itemsByType.get(type);
        if (typedItemsList == null) {
            typedItemsList = new LinkedList<>();
            itemsByType.put(type, typedItemsList);
        }
        typedItemsList.add(item);

        String packId = owningPack.getId();
        Map<String, List<ContentItem>> typedSortedItems = itemsByTypeAndPack.get(type);
        if (typedSortedItems == null) {
            typedSortedItems = new HashMap<>();
            itemsByTypeAndPack.put(type, typedSortedItems);
        }
        List<ContentItem> packItems = typedSortedItems.get(packId);
        if (packItems == null) {
            packItems = new LinkedList<>();
            typedSortedItems.put(packId, packItems);
        }
        packItems.add(item);

        // add to newItems
        ContentPacksInstaller contentPacksInstaller = ContentPacksManager.getInstance().getInstaller();
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in an int, so the product does not
        // overflow before being subtracted from the long time.
        long oneDayAgo = System.currentTimeMillis() - 1000 * 60 * 60 * 24;
        Long packInstallTime = contentPacksInstaller.getInstallTime(owningPack.getId());
        // An item is new only when its pack's install time is within the last 24 hours and the
        // pack was neither installed automatically nor pre-installed. Packs with no recorded time
        // never qualify.
        if (packInstallTime != null && packInstallTime > oneDayAgo) {
            if (!owningPack.isInstallAutomatically() && !owningPack.isPreInstalled()) {
                newItemIds.add(item.getId());
            }
        }

        // Create links to the packs as well
        String[] packIds = item.getLinkedPacks();
        // The item is also filed under each linked pack id, within the same type. If a linked id
        // equals the owning pack id, the item ends up in that list twice.
        if (packIds != null) {
            for (int i = 0; i < packIds.length; i++) {
                List<ContentItem> iPackItems = typedSortedItems.get(packIds[i]);
                if (iPackItems == null) {
                    iPackItems = new ArrayList<>();
                    typedSortedItems.put(packIds[i], iPackItems);
                }
                iPackItems.add(item);
            }
        }
    }

    /**
     * Only packs saved in the prefs can be removed this way. The prefs are saved before the items
     * are unindexed. An unknown id is logged as a handled exception and nothing else changes.
     */
    public void removeGeneratedPack(Context context, String packId) {
        ContentPacksPrefs prefs = ContentPacksPrefs.getInstance(context);
        ContentPack contentPack = prefs.removePack(packId);
        if (contentPack != null) {
            prefs.save(context);
            uninstallPack(context, contentPack);
        } else {
            HandledExceptionLoggerFactory.getLogger().logException(new IllegalStateException(packId + " isn't locally generated, can't remove"));
        }
    }

    /**
     * Items are unindexed before the installer is told. A false result from uninstall is only
     * logged; the items stay removed.
     */
    public void uninstallPack(Context context, ContentPack pack) {
        removePackItems(pack);
        boolean removed = ContentPacksManager.getInstance().getInstaller().uninstall(context, pack.getId());
        if (!removed){
            HandledExceptionLoggerFactory.getLogger().logException(new IllegalStateException(pack.getId() + " removed but wasn't marked as installed"));
        }
    }

    /**
     * Loads an existing ContentPack from the catalog.
     *
     * @param context context
     * @param packId packID
     */
    public void loadPack(Context context, String packId){
        ContentPack pack = CatalogReader.getInstance(context).getCatalog().getPackById(packId);
        if (pack != null){
            // The lock is taken here because addPackItems does not synchronize itself.
            synchronized (this) {
                addPackItems(pack);
            }
        } else {
            // Here we simply log a message and do nothing.
            String msg = "[" + packId + "] asked to be loaded but it is not in the catalog";
            Log.warning(logTag, msg);
            HandledExceptionLoggerFactory.getLogger().logException(new IllegalArgumentException(msg));
        }
    }

    public Sound createSound(Context context, String id, String songTitle, int duration,
                             int[] beats, boolean isImported, String[] composingTracks){
        MultiTypeMap attributes = new MultiTypeMap();

        // Every pipe in the title becomes a dash; for example, "Song|Mix" is stored as "Song-Mix".
        songTitle = songTitle.replace("|", "-");

        attributes.putString("title", songTitle);
        attributes.putInt("duration", duration);
        attributes.putIntArray("beats", beats);
        attributes.putBoolean("isImported", isImported);
        attributes.putStringArray("composingTracks", composingTracks);

        ContentItem contentItem = new ContentItem(id, Type.SOUND, AssetUri.fromExternal(id), null, id, attributes);
        // Each created sound gets its own pack whose id equals the item id, so removeGeneratedPack
        // can later remove it by that id.
        ContentPack contentPack = new ContentPack(id, new ContentItem[]{contentItem});
        installPack(context, contentPack);
        return toSound(contentItem);
    }

    /**
     * Returns a copy of the internal list, or a shared empty list. Callers must not
     * modify it.
     */
    public synchronized List<ContentItem> getItems(Type type) {
        List<ContentItem> items = itemsByType.get(type);
        if (items == null) {
            return emptyItems;
        }
        // The copy lets callers iterate without holding the lock while packs are added or removed.
        return new ArrayList<>(items);
    }

    /**
     * An empty result is logged as a handled message but is still returned.
     */
    public List<Sound> getSounds() {
        List<ContentItem> items = getItems(Type.SOUND);
        List<Sound> sounds = new ArrayList<>(items.size());
        for (ContentItem item:items){
            sounds.add(toSound(item));
        }
        if (sounds.isEmpty()) {
            HandledExceptionLoggerFactory.getLogger().logMessage("No sounds in content items");
        }
        return sounds;
    }

    public List<Sound> getImportedSounds() {
        List<ContentItem> items = getItems(Type.SOUND);
        List<Sound> sounds = new ArrayList<>();
        for (ContentItem item : items) {
            if (item.getAttributes().getBoolean("isImported", false)) {
                sounds.add(toSound(item));
            }
        }
        return sounds;
    }

    public List<Texture> getTextures(boolean includeHidden) {
        List<ContentItem> items = getItems(Type.TEXTURE);
        List<Texture> textures = new ArrayList<>(items.size());
        for (ContentItem item : items) {
            if (includeHidden || !item.isHidden()) {
                // Inserting at index 0 reverses the stored order; indexed textures A, B and C come
                // out as C, B, A.
                textures.add(0, toTexture(item));
            }
        }
        // The empty case is logged twice, once as a warning and once as a handled message, and the
        // empty list is returned.
        if (textures.isEmpty()) {
            String message = "No textures in content items";
            Log.warning(logTag, message);
            HandledExceptionLoggerFactory.getLogger().logMessage(message);
        }
        return textures;
    }

//---------------------------------- Convenience Methods ---------------------------------------------

    public Sound getSound(String id) {
        ContentItem item = getItem(id);
        if (item == null) {
            return null;
        }
        return toSound(item);
    }

    public Sticker getSticker(String id) {
        ContentItem item = getItem(id);
        if (item == null) {
            Log.error("Sticker Id: " + id + " does not exist.");
            return null;
        }
        // The type check goes through Log.assertTrue. toSticker itself would turn any other type
        // into a plain Sticker.
        Log.assertTrue(item.getType() == Type.STICKER
                || item.getType() == Type.ANIMATED_STICKER
                || item.getType() == Type.FACE_PART, "Incompatible sticker type. Sticker Id: " + item.getId() + ", Type: " + item.getType());
        return toSticker(item);
    }

    public Texture getTexture(String id) {
        ContentItem item = getItem(id);
        if (item == null) {
            return null;
        }
        return toTexture(item);
    }

    public synchronized ContentItem getItem(String id) {
        return itemsById.get(id);
    }

//---------------------------------- Per Pack Methods ---------------------------------------------
    public synchronized Map<String, List<Sticker>> getStickersByPack(Type type) {
        // The per-pack lists include items that were filed only because they link to that pack.
        Map<String, List<ContentItem>> typedItems = itemsByTypeAndPack.get(type);

        if (typedItems == null) {
            // With no items of this type the result is a new, mutable empty map. Otherwise the
            // result is unmodifiable.
            return new HashMap<>();
        }

        Map<String, List<Sticker>> stickerList = new HashMap<>(typedItems.size());

        for (Map.Entry<String, List<ContentItem>> entry : typedItems.entrySet()) {
            List<Sticker> stickers = toStickers(entry.getValue(), type);
            stickerList.put(entry.getKey(), stickers);
        }

        return Collections.unmodifiableMap(stickerList);
    }

    public synchronized int getRevision() {
        // The counter only increases, so callers can compare it with a value they saved earlier to
        // see if pack items changed.
        return revision;
    }

    /**
     * returns true if this item is new, i.e. it belongs to a pack installed within the last day
     * that was neither pre-installed nor installed automatically.
     */
    public synchronized boolean isNewItem(String itemId) {
        // The set changes only when items are added or removed, so an item stays new after its day
        // has passed until it is removed or the index is rebuilt.
        return newItemIds.contains(itemId);
    }

    public synchronized boolean packHasType(String packId, Type type) {
        // Type sets are recorded only in loadCatalog. Packs added later through installPack or
        // loadPack have no entry, and unknown packs answer false.
        Set<Type> types = packTypes.get(packId);
        if (types != null) {
            return types.contains(type);
        }

        return false;
    }

}
