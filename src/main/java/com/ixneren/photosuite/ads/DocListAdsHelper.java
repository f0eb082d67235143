package com.ixneren.photosuite.ads;

import android.app.Activity;
import android.content.Context;

import com.ixneren.common.android.IxnerenAppInfo;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.gallerygrid.ItemsRowData;
import com.ixneren.common.android.image.ImageViewDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads and promotions shown among the documents of a gallery: tiles that promote the maker's other
 * apps (the remote-config list "doclist_promo_apps", apps not installed yet), one in the last
 * column of the first document row and of every adRowInterval-th row after it.
 */
public class DocListAdsHelper {
	private static final String promoAppsKey = "doclist_promo_apps";
	private static final String promoPathPrefix = "promo:";

	private final Context context;
	private final int firstAdRow;
	private final int adRowInterval;
	private final OnLoadedCallback onLoadedCallback;
	private final PromoDocCreator promoDocCreator;
	private final List<String> promoPackages = new ArrayList<>();
	// The grid slots that got a promo tile in the current build of the rows.
	private final List<Integer> adSlots = new ArrayList<>();

	public interface OnLoadedCallback {
		void onLoaded();
	}

	/**
	 * The gallery that shows the documents makes the promo tiles.
	 */
	public interface PromoDocCreator {
		/**
		 * @return the package to promote, or null for none
		 */
		String pickPromoPackage(List<String> packages);

		/**
		 * Puts the tile promoting the package at the position of the row.
		 */
		boolean createPromoDoc(String packageName, ItemsRowData row, int position);
	}

	/**
	 * @param iconResId the gallery app's own icon
	 */
	public DocListAdsHelper(Activity activity, int firstAdRow, int adRowInterval, int iconResId, OnLoadedCallback onLoadedCallback, PromoDocCreator promoDocCreator) {
		this.context = activity.getApplicationContext();
		this.firstAdRow = firstAdRow;
		this.adRowInterval = adRowInterval;
		this.onLoadedCallback = onLoadedCallback;
		this.promoDocCreator = promoDocCreator;
		loadPromoPackages();
	}

	/**
	 * No remote-config keys of its own.
	 */
	public static String[] getRemoteConfigDefaultValues() {
		return new String[0];
	}

	/**
	 * The start of the path of a promo tile for the package, which tells it apart from a document.
	 */
	public static String getPromoPathPrefix(String packageName) {
		return promoPathPrefix + packageName + "/";
	}

	/**
	 * The app the path of a promo tile promotes; null for the path of a document.
	 */
	public static String getPromoPackage(String path) {
		if (!path.startsWith(promoPathPrefix)) {
			return null;
		}
		int end = path.indexOf('/', promoPathPrefix.length());
		return end < 0 ? null : path.substring(promoPathPrefix.length(), end);
	}

	/**
	 * The tile of an app the gallery has no picture of its own for. This library holds no promo
	 * pictures, so there is none and the app is not promoted.
	 */
	public static ItemsRowData.SelectableImage createPromoImage(ImageViewDownloader downloader, String packageName, boolean selected) {
		return null;
	}

	private void loadPromoPackages() {
		promoPackages.clear();
		for (String code : RemoteConfigProviderFactory.getProvider().getString(promoAppsKey).split(",")) {
			IxnerenAppInfo app = fromCode(code.trim());
			if (app != null && !IxnerenAppInfo.isInstalled(context, app) && !app.getPackageName().equals(context.getPackageName())) {
				promoPackages.add(app.getPackageName());
			}
		}
	}

	/**
	 * The app of a short code of the promo list (".pcm", ".fc2", ".fe", ".sm", ".vcm").
	 */
	private static IxnerenAppInfo fromCode(String code) {
		switch (code) {
		case ".pcm":
			return IxnerenAppInfo.COLLAGE_MAKER;
		case ".fc2":
			return IxnerenAppInfo.FACE_CHANGER2;
		case ".fe":
			return IxnerenAppInfo.FACE_EDITOR;
		case ".sm":
			return IxnerenAppInfo.SLIDESHOW_MAKER;
		case ".vcm":
			return IxnerenAppInfo.VIDEO_COLLAGE_MAKER;
		default:
			return null;
		}
	}

	/**
	 * Reads the promo list again and tells the gallery to rebuild its rows.
	 */
	public void reload() {
		loadPromoPackages();
		onLoadedCallback.onLoaded();
	}

	/**
	 * Called before the gallery builds its rows: drops the apps installed meanwhile and forgets the
	 * tiles of the last build.
	 */
	public void refresh(Activity activity) {
		loadPromoPackages();
		adSlots.clear();
	}

	public boolean hasLoadedAds() {
		return !promoPackages.isEmpty();
	}

	/**
	 * Puts a promo tile at this grid slot if it is an ad slot.
	 *
	 * @param rowCount the rows the gallery list holds before this row
	 * @param docCount the documents the gallery shows
	 * @param column the slot's column in the row
	 * @param slot the slot's index among all the grid's slots
	 * @return whether the slot got a promo tile
	 */
	public boolean addAdItem(Activity activity, int rowCount, int docCount, ItemsRowData row, int columns, int column, int slot) {
		boolean isAdRow = rowCount >= firstAdRow && (rowCount - firstAdRow) % adRowInterval == 0;
		if (!isAdRow || column != columns - 1 || adSlots.contains(slot) || !hasLoadedAds()) {
			return false;
		}
		String packageName = promoDocCreator.pickPromoPackage(new ArrayList<>(promoPackages));
		if (packageName == null || !promoDocCreator.createPromoDoc(packageName, row, column)) {
			return false;
		}
		adSlots.add(slot);
		return true;
	}

	/**
	 * How many promo tiles come before the grid slot.
	 */
	public int countAdsBefore(int slot) {
		int count = 0;
		for (int adSlot : adSlots) {
			if (adSlot < slot) {
				count++;
			}
		}
		return count;
	}
}
