package com.ixneren.ads.lib;

import android.content.Context;

import com.ixneren.common.android.IxnerenAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The offers: the maker's other apps that are neither installed nor already downloaded through an
 * offer. An offer's image is the file "offers/&lt;package&gt;.png" of the app's files.
 */
public class OfferManager {
	private final Context context;
	private final Random random = new Random();

	OfferManager(Context context) {
		this.context = context;
	}

	public Offer getRandomIncentivizedOffer() {
		List<Offer> offers = new ArrayList<>();
		for (IxnerenAppInfo app : IxnerenAppInfo.values()) {
			String packageName = app.getPackageName();
			if (!packageName.equals(context.getPackageName()) && !IxnerenAppInfo.isInstalled(context, app)
					&& !AdManager.getInstance().isDownloaded(context, packageName)) {
				String image = new File(new File(context.getFilesDir(), "offers"), packageName + ".png").getPath();
				offers.add(new Offer(packageName, app.name(), packageName, image, true,
						"https://play.google.com/store/apps/details?id=" + packageName));
			}
		}
		return offers.isEmpty() ? null : offers.get(random.nextInt(offers.size()));
	}
}
