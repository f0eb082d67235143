/*
 * Resolves a sticker id to its asset location by looking it up among the installed content items,
 * returning null when no installed item has that id.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;

import com.ixneren.common.android.collagemaker.model.StickerProvider;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.packs.InstalledContentItems;

public class Stickers implements StickerProvider {

  @Override
  public AssetUri getStickerUri(Context context, String stickerId) {
    ContentItem contentItem = InstalledContentItems.getInstance(context).getItem(stickerId);
    if (contentItem == null) {
      return null;
    }
    return contentItem.getAssetUri();
  }

}
