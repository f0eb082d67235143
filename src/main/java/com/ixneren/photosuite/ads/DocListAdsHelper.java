package com.ixneren.photosuite.ads;

import android.app.Activity;

import com.ixneren.common.android.IxnerenAppInfo;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.gallerygrid.ItemsRowData;
import com.ixneren.common.android.image.ImageViewDownloader;
import com.ixneren.photosuite.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads and promotions shown among the documents of a gallery: tiles that promote the maker's other
 * apps (remote config "doclist_promo_apps"), placed at fixed grid positions.
 */
public class DocListAdsHelper {
	public interface OnLoadedCallback {
		void onLoaded();
	}

	/**
	 * The gallery that shows the promotions makes their tiles.
	 */
	public interface PromoDocCreator {
		/**
		 * @return the package to promote, or null for none
		 */
		String pickPromoPackage(List<String> packages);

		/**
		 * Puts the promotion tile of the package into the row.
		 *
		 * @return whether a tile was made
		 */
		boolean createPromoDoc(String packageName, ItemsRowData row, int column);
	}

	private static final String promoPathPrefix = "promo:";

	private final int maxPromos;
	private final int firstPosition;
	private final OnLoadedCallback onLoadedCallback;
	private final PromoDocCreator promoDocCreator;
	private final List<Integer> promoPositions = new ArrayList<>();
	private Activity activity;
	private String promoPackage;

	/**
	 * @param maxPromos     how many promotion tiles at most
	 * @param firstPosition the grid position of the first one; the next ones follow as far apart
	 * @param iconResId     the icon of the app that shows the gallery (its own tiles need none)
	 */
	public DocListAdsHelper(Activity activity, int maxPromos, int firstPosition, int iconResId, OnLoadedCallback onLoadedCallback, PromoDocCreator promoDocCreator) {
		this.activity = activity;
		this.maxPromos = maxPromos;
		this.firstPosition = firstPosition;
		this.onLoadedCallback = onLoadedCallback;
		this.promoDocCreator = promoDocCreator;
		reload();
	}

	public static String[] getRemoteConfigDefaultValues() {
		return new String[0];
	}

	/**
	 * The path prefix of the tiles that promote the package.
	 */
	public static String getPromoPathPrefix(String packageName) {
		return promoPathPrefix + packageName + ":";
	}

	/**
	 * The package a promotion tile's path promotes, or null for a document path.
	 */
	public static String getPromoPackage(String path) {
		if (!path.startsWith(promoPathPrefix)) {
			return null;
		}
		int end = path.indexOf(':', promoPathPrefix.length());
		return end < 0 ? null : path.substring(promoPathPrefix.length(), end);
	}

	/**
	 * The promotion picture of one of the maker's apps, or null when there is none.
	 */
	public static ItemsRowData.SelectableImage createPromoImage(ImageViewDownloader downloader, String packageName, boolean selected) {
		int resId;
		if (packageName.equals(IxnerenAppInfo.SLIDESHOW_MAKER.getPackageName())) {
			resId = R.drawable.promo_slideshow_maker;
		} else if (packageName.equals(IxnerenAppInfo.VIDEO_COLLAGE_MAKER.getPackageName())) {
			resId = R.drawable.promo_video_collage_maker;
		} else if (packageName.equals(IxnerenAppInfo.COLLAGE_MAKER.getPackageName())) {
			resId = R.drawable.promo_collage_maker;
		} else {
			return null;
		}
		return new ItemsRowData.SelectableImage(resId, selected);
	}

	private static String toPackageName(String code) {
		switch (code) {
			case ".pcm": return IxnerenAppInfo.COLLAGE_MAKER.getPackageName();
			case ".vcm": return IxnerenAppInfo.VIDEO_COLLAGE_MAKER.getPackageName();
			case ".sm": return IxnerenAppInfo.SLIDESHOW_MAKER.getPackageName();
			case ".fe": return IxnerenAppInfo.FACE_EDITOR.getPackageName();
			case ".fc2": return IxnerenAppInfo.FACE_CHANGER2.getPackageName();
			default: return null;
		}
	}

	/**
	 * Picks the app to promote again, from the apps not installed, and tells the callback.
	 */
	public void reload() {
		List<String> packages = new ArrayList<>();
		String codes = RemoteConfigProviderFactory.getProvider().getString("doclist_promo_apps");
		if (codes != null) {
			for (String code : codes.split(",")) {
				String packageName = toPackageName(code.trim());
				if (packageName != null && !packageName.equals(activity.getPackageName()) && !isInstalled(packageName)) {
					packages.add(packageName);
				}
			}
		}
		promoPackage = packages.isEmpty() ? null : promoDocCreator.pickPromoPackage(packages);
		if (promoPackage != null && onLoadedCallback != null) {
			onLoadedCallback.onLoaded();
		}
	}

	private boolean isInstalled(String packageName) {
		for (IxnerenAppInfo app : IxnerenAppInfo.values()) {
			if (app.getPackageName().equals(packageName)) {
				return IxnerenAppInfo.isInstalled(activity, app);
			}
		}
		return false;
	}

	/**
	 * Starts a new layout of the gallery: the promotions are placed again.
	 */
	public void refresh(Activity activity) {
		this.activity = activity;
		promoPositions.clear();
	}

	public boolean hasLoadedAds() {
		return promoPackage != null;
	}

	/**
	 * Puts a promotion tile at this grid position when one belongs there.
	 *
	 * @param rowCount      the rows above this one
	 * @param documentCount the documents in the gallery
	 * @param index         the grid position, counting promotion tiles
	 * @return whether the position now holds a promotion tile
	 */
	public boolean addAdItem(Activity activity, int rowCount, int documentCount, ItemsRowData row, int columns, int column, int index) {
		if (promoPackage == null || promoPositions.size() >= maxPromos || index < firstPosition
				|| (index - firstPosition) % (firstPosition + 1) != 0 || index - promoPositions.size() >= documentCount) {
			return false;
		}
		if (!promoDocCreator.createPromoDoc(promoPackage, row, column)) {
			return false;
		}
		promoPositions.add(index);
		return true;
	}

	/**
	 * How many promotion tiles are placed before the grid position.
	 */
	public int countAdsBefore(int index) {
		int count = 0;
		for (int position : promoPositions) {
			if (position < index) {
				count++;
			}
		}
		return count;
	}
}
