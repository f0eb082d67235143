/*
 * Holds one content pack's catalog data: its items, display text, icon, tags, and the flags for
 * locking, hiding, automatic install and sticker-picker display. ContentPacksPrefs stores and
 * restores packs through Gson, which fills the fields directly after the no-argument constructor
 * runs, so the field initializers act as defaults for absent keys. Most methods are plain getters;
 * the others derive values from the raw fields, such as splitting the tag string or resolving a
 * description resource.
 */
package com.ixneren.content.catalog;

import android.content.Context;

import com.ixneren.common.TimeUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.media.model.AssetUri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContentPack {
    private String id;
    private String description;
    private String descriptionResName;
    private AssetUri iconUri;
    private List<ContentItem> items;
    private String backgroundColor;
    private String tag;
    private boolean isShownInStickerPicker = true;
    /**
     * Value unlockDayOfYear holds when none is given.
     */
    public static final int NO_UNLOCK_DAY = 0;
    private int unlockDayOfYear = NO_UNLOCK_DAY;
    private List<String> unlockDates;
    private boolean isLocked = false;
    private int unlockPeriodDuration = 0;
    private boolean isInstallAutomatically = false;
    private boolean isPreInstalled = false;
    private boolean isHidden = false;
    /**
     * Date text parsed by addedAfter with a US locale; null means the pack never counts as added
     * after any time.
     */
    private String dateAdded = null;
    
    public ContentPack() {}
    
    /**
     * Compares the parsed date in epoch milliseconds strictly, so a pack added exactly at
     * timestamp returns false.
     */
    public boolean addedAfter(long timestamp) {
        if (dateAdded==null) {
            return false;
        }
        
        return (TimeUtil.parseDate(dateAdded, Locale.US).getTime() > timestamp);
    }
    
    public String getBackgroundColor() {
        return backgroundColor;
    }
    
    public String getDateAdded() {
        return dateAdded;
    }
    
    /**
     * A resource name takes precedence over the literal description; if no string resource has
     * that name, getIdentifier yields 0, getString throws, and the empty string is returned
     * instead of falling back to description.
     */
    public String getDescription(Context context) {
        if (null != descriptionResName) {
            int descResId = context.getResources().getIdentifier(descriptionResName, "string", AndroidUtil.getPackageName(context));
            String val = "";
            try {
                val = context.getResources().getString(descResId);
            } catch (Exception e) {
                String errorMessage = String.format("nonexistingPackDescriptionResName. id=%s, res=%s", id, descriptionResName);
                IllegalStateException ise = new IllegalStateException(errorMessage, e);
                HandledExceptionLoggerFactory.getLogger().logException(ise);   
            }
            return val;
        }
        return description;
    }
    
    public AssetUri getIconUri() {
        return iconUri;
    }
    
    public String getId() {
        return id;
    }
    
    public List<ContentItem> getItems() {
        return items;
    }
    
    /**
     * Splits on semicolons without trimming, so new;holiday gives [new, holiday] but new; holiday
     * gives a second entry with a leading space. Null tags give a fresh mutable list; otherwise
     * the list is unmodifiable.
     */
    public List<String> getTags() {
        if (tag == null) {
            return new ArrayList<String>();
        }
        
        return Collections.unmodifiableList(Arrays.asList(tag.split(";")));
    }
    
    public List<String> getUnlockDates() {
        return unlockDates;
    }
    
    public int getUnlockDayOfYear() {
        return unlockDayOfYear;
    }
    
    public int getUnlockPeriodDuration() {
        return unlockPeriodDuration;
    }
    
    /**
     * Exact, case-sensitive match against the same split as getTags, so new does not match a tag
     * written New.
     */
    public boolean hasTag(String tagName) {
        if (tag == null) {
            return false;
        }
        
        List<String> tags = Arrays.asList(tag.split(";"));
        return tags.contains(tagName);
    }
    
    public boolean isHidden() {
        return isHidden;
    }
    
    public boolean isInstallAutomatically() {
        return isInstallAutomatically;
    }
    
    public boolean isLocked() {
        return isLocked;
    }
    
    public boolean isPreInstalled() {
        return isPreInstalled;
    }
    
    public boolean isShownInStickerPicker() {
        return isShownInStickerPicker;
    }
    
    @Override
    public String toString() {
        return String.format("ContentPack [id=%s, description=%s, descriptionResName=%s, iconUri=%s, tag=%s, unlockDayOfYear=%s, unlockDates=%s, unlockPeriodDuration=%s, items=%s, isInstallAutomatically=%s, dateAdded=%s]",
                id, description, descriptionResName, iconUri, tag, unlockDayOfYear, unlockDates, unlockPeriodDuration, items, isInstallAutomatically, dateAdded);
    }
    
    /**
     * Builds a hidden pack kept out of the sticker picker; the item list is a fixed-size view over
     * the given array, so add and remove throw.
     */
    public ContentPack(String id, ContentItem[] items) {
        this.id = id;
        this.isHidden = true;
        this.isShownInStickerPicker = false;
        this.items = Arrays.asList(items);
    }
    
    /**
     * Builds a hidden pack with an empty, growable item list; isUI alone decides sticker-picker
     * display.
     */
    public ContentPack(String id, boolean isUI) {
        this.id = id;
        this.isHidden = true;
        this.isShownInStickerPicker = isUI;
        this.items = new ArrayList<ContentItem>();
    }
    
    /**
     * Leaves the hiding, locking, picker and automatic-install flags at their field defaults.
     */
    ContentPack(String id, String description, 
            AssetUri iconUri, int unlockDayOfYear, List<String> unlockDates, int unlockPeriodDuration, 
            List<ContentItem> items) {
        this.id = id;
        this.description = description;
        this.iconUri = iconUri;
        this.unlockDayOfYear = unlockDayOfYear;
        this.unlockDates = unlockDates;
        this.unlockPeriodDuration = unlockPeriodDuration;
        this.items = items;
    }
}
