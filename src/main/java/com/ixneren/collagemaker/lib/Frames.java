package com.ixneren.collagemaker.lib;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.collagemaker.FrameProvider;
import com.ixneren.common.android.collagemaker.model.Frame;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.packs.InstalledContentItems;

/**
 * The frames drawn over collages. Built-in frames are drawable resources; installed pack frames are
 * image files in the packs' frames folder.
 */
public class Frames extends FrameProvider {
	/**
	 * Static, so only the first instance registers.
	 */
	private static boolean needsLoad = true;

	public Frames(Context context) {
		if (needsLoad) {
			loadFrames(context);
		}
	}

	public static synchronized void loadFrames(Context context) {
		clear();
		register(new Frame("frame_white", 0.9f));
		register(new Frame("frame_wood", 0.85f));
		for (ContentItem item : InstalledContentItems.getInstance(context).getItems(ContentItem.Type.FRAME)) {
			register(new Frame(item.getId(), item.getAttributes().getFloat("contentScale", 1)));
		}
		needsLoad = false;
	}

	/**
	 * @return the image file of a pack frame, or null for a built-in frame
	 */
	@Override
	public String getFrameName(Context context, String frameId) {
		ContentItem item = InstalledContentItems.getInstance(context).getItem(frameId);
		return item == null ? null : FileUtil.joinPath(Files.getFramesDir(context), item.getAssetUri().getName());
	}

	/**
	 * @return the drawable of a built-in frame, or -1
	 */
	@Override
	public int getResId(Context context, String frameId) {
		int resId = context.getResources().getIdentifier(frameId, "drawable", context.getPackageName());
		return resId == 0 ? -1 : resId;
	}
}
