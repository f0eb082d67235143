/*
 * Keeps one placement id per slot in an enum map behind a class-wide lock; setting a slot again
 * replaces its earlier id.
 */
package com.ixneren.ads;

import java.util.EnumMap;
import java.util.Map;

/**
 * The placement id of each native ad slot.
 */
public class NativeAdsIds {
	public enum Slot {
		FB_EXTENSIONS_LIST, FB_POST_SHARE_WALL, FB_DOC_LIST, FB_DOC_LIST_2ND
	}

	private static final Map<Slot, String> placementIds = new EnumMap<>(Slot.class);

	public static synchronized void setPlacementId(Slot slot, String placementId) {
		placementIds.put(slot, placementId);
	}
}
