package com.ixneren.content.catalog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The content packs the app offers, in catalog order, as read from catalog.json.
 */
public class Catalog {
    private List<ContentPack> packs = new ArrayList<ContentPack>();

    public static Catalog fromJson(String json) {
        return new Gson().fromJson(json, Catalog.class);
    }

    public List<ContentPack> getAllContentPacks() {
        return packs;
    }

    /**
     * Whether a pack that is shown is tagged with this content type, e.g. "frames".
     */
    public boolean hasPacksOfType(String type) {
        for (ContentPack pack : packs) {
            if (!pack.isHidden() && pack.hasTag(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when the catalog has no pack with this id.
     */
    public ContentPack getPackById(String packId) {
        for (ContentPack pack : packs) {
            if (pack.getId().equals(packId)) {
                return pack;
            }
        }
        return null;
    }
}
