package com.ixneren.common.android.photoshoot;

import com.ixneren.common.android.image.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

/**
 * Picks the images that best show a photoshoot: those with the most faces, the newer ones on a
 * tie.
 */
public class BestMediaSelector {
	/**
	 * @return a photoshoot of count images of the given types, in the given photoshoot's order, or
	 *         null when it has fewer such images
	 */
	public static Photoshoot selectBest(Photoshoot photoshoot, int count, EnumSet<MediaInfo.MediaType> mediaTypes) {
		final List<ImageInfo> candidates = new ArrayList<>();
		for (ImageInfo imageInfo : photoshoot.getImageInfoList()) {
			MediaInfo.MediaType type = imageInfo.getMediaType() == ImageInfo.MediaType.VIDEO ? MediaInfo.MediaType.VIDEO : MediaInfo.MediaType.IMAGE;
			if (mediaTypes.contains(type)) {
				candidates.add(imageInfo);
			}
		}
		if (count <= 0 || candidates.size() < count) {
			return null;
		}

		// a stable sort, so among images with as many faces the newer stay first
		List<ImageInfo> ranked = new ArrayList<>(candidates);
		Collections.sort(ranked, new Comparator<ImageInfo>() {
			@Override
			public int compare(ImageInfo a, ImageInfo b) {
				return faceCount(b) - faceCount(a);
			}
		});
		List<ImageInfo> selected = ranked.subList(0, count);

		Photoshoot result = new Photoshoot();
		result.setTitle(photoshoot.getTitle());
		for (ImageInfo imageInfo : candidates) {
			if (selected.contains(imageInfo)) {
				result.add(imageInfo);
			}
		}
		return result;
	}

	private static int faceCount(ImageInfo imageInfo) {
		return imageInfo.getFaceRects() == null ? 0 : imageInfo.getFaceRects().size();
	}
}
