package com.ixneren.content.catalog;

import com.ixneren.common.MultiTypeMap;
import com.ixneren.common.android.media.model.AssetUri;

/**
 * One item of a content pack: a frame, sound, texture, sticker, font or crop shape. Gson fills it
 * from the catalog, so the JSON keys are the field names. Its file is at
 * {@code <packs dir>/<type folder>/<asset name>}.
 */
public class ContentItem {
    public enum Type {
        FRAME("frames"),
        SOUND("sounds"),
        TEXTURE("textures"),
        STICKER("stickers"),
        ANIMATED_STICKER("stickers"),
        FACE_PART("stickers"),
        FONT("fonts"),
        CROP_SHAPE("crop_shapes");

        private final String folderName;

        Type(String folderName) {
            this.folderName = folderName;
        }

        /**
         * The folder of the packs directory that holds items of this type.
         */
        public String getFolderName() {
            return folderName;
        }
    }

    private String id;
    private Type type;
    private AssetUri assetUri;
    private AssetUri iconUri;
    private String packId;
    private MultiTypeMap attributes = new MultiTypeMap();
    private boolean isHidden = false;
    // other packs that list this item too
    private String[] linkedPacks;

    private ContentItem() {
    }

    public ContentItem(String id, Type type, AssetUri assetUri, AssetUri iconUri, String packId, MultiTypeMap attributes) {
        this(id, type, assetUri, iconUri, packId, attributes, false);
    }

    public ContentItem(String id, Type type, AssetUri assetUri, AssetUri iconUri, String packId, MultiTypeMap attributes, boolean isHidden) {
        this.id = id;
        this.type = type;
        this.assetUri = assetUri;
        this.iconUri = iconUri;
        this.packId = packId;
        this.attributes = attributes;
        this.isHidden = isHidden;
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public AssetUri getAssetUri() {
        return assetUri;
    }

    public AssetUri getIconUri() {
        return iconUri;
    }

    public MultiTypeMap getAttributes() {
        return attributes;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public String[] getLinkedPacks() {
        return linkedPacks;
    }
}
