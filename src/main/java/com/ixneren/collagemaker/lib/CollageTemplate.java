/*
 * Holds a template's id, icon resource id, collage and optional assets pack id. getCollage returns
 * the result of cloning the stored collage, with each floating sticker path that starts with
 * "template_sticker:" rewritten to a PNG in the stickers dir. For example, "template_sticker:star"
 * becomes the stickers dir joined with "star.png". The no-argument constructor leaves every field
 * unset.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.Proguard;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.media.model.Image;

/**
 * Represents a template that you can use to create a collage.
 * 
 * Floating sticker images whose path is 'template_sticker:STICKERNAME' are
 * resolved to STICKERNAME.png in the stickers directory.
 */
public class CollageTemplate implements Proguard.Keep {
	private String id;
	private int iconResourceId;
	private Collage collage;
    private String assetsPackId = null;

    public static final  String IMAGE_IS_FROM_TEMPLATE = "from_template";

    public static final  String IMAGE_IS_UNSELECTABLE = "unselectable";

    private static final String TEMPLATE_STICKER_PREFIX = "template_sticker:";

    public CollageTemplate(){}

	public CollageTemplate(String aId, int aIconResourceId, Collage aCollage, String aAssetsPackId){
		this.id = aId;
		this.iconResourceId = aIconResourceId;
		this.collage = aCollage;
        this.assetsPackId = aAssetsPackId;
	}

    public String getAssetsPackId() {
        return assetsPackId;
    }

    /**
     * Returns a copy of the template's collage.
     */
    public Collage getCollage(Context context) {
		// Only floating images of sticker type with the template prefix are rewritten; images in
		// holes keep their paths.
		Collage collage = this.collage.clone();

		if(collage.getFloatingImages() != null) {
            for (Image image : collage.getFloatingImages()) {
                if (image.getType() == Image.TYPE_STICKER) {
                    if (image.getPath() != null && image.getPath().startsWith(TEMPLATE_STICKER_PREFIX)) {
                        final String stickerAssetName = image.getPath().substring(TEMPLATE_STICKER_PREFIX.length()) + ".png";
                        image.setPath(FileUtil.joinPath(Files.getStickersDir(context), stickerAssetName));
                    }
                }
            }
        }

        return collage;
    }

	
	public int getIconResourceId() {
		return iconResourceId;
	}

	public String getId() {
		return id;
	}
}
