/*
 * Starts loading every ad in the constructor, each with its own listener. An ad joins loadedAds
 * only once its load succeeds, and the callback then lets the gallery call addAdRows again to pick
 * it up. Failed loads and clicks are only logged.
 */
package com.ixneren.facebook;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.gallerygrid.RowData;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook native ads shown as rows of a gallery. The ads load when the helper is made; the
 * gallery is asked to rebuild its rows when one arrives.
 */
public class NativeAdsGalleryHelper {
	public interface GalleryCallback {
		void rebuildRows();
	}

	/**
	 * Holds ads in the order their loads finished, which is also the order of their rows.
	 */
	private final List<NativeAd> loadedAds = new ArrayList<>();

	/**
	 * @param count how many ads to load, at least one
	 */
	public NativeAdsGalleryHelper(Activity activity, String placementId, int count, final GalleryCallback callback) {
		// A count of zero or less still loads one ad.
		for (int i = 0; i < Math.max(1, count); i++) {
			final NativeAd nativeAd = new NativeAd(activity, placementId);
			nativeAd.setAdListener(new NativeAdListener() {
				@Override
				public void onMediaDownloaded(Ad ad) {
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					AnalyticsFactory.getInstance().logEvent("galleryNativeAd", "error");
				}

				@Override
				public void onAdLoaded(Ad ad) {
					loadedAds.add(nativeAd);
					// The ad is added before the rebuild so the rows built in response include it.
					callback.rebuildRows();
				}

				@Override
				public void onAdClicked(Ad ad) {
					AnalyticsFactory.getInstance().logEvent("galleryNativeAd", "click");
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}
			});
			nativeAd.loadAd();
		}
	}

	public boolean hasLoadedAds() {
		return !loadedAds.isEmpty();
	}

	/**
	 * Adds a row for each loaded ad.
	 */
	public void addAdRows(List<RowData> rows) {
		// Rows for all loaded ads are appended on every call, so each rebuild should start from a
		// list without them.
		for (final NativeAd ad : loadedAds) {
			rows.add(new RowData() {
				@Override
				protected View createContentView(Context context, int width) {
					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.VERTICAL);
					TextView headline = new TextView(context);
					headline.setText(ad.getAdHeadline());
					layout.addView(headline);
					TextView body = new TextView(context);
					body.setText(ad.getAdBodyText());
					layout.addView(body);
					Button action = new Button(context);
					action.setText(ad.getAdCallToAction());
					layout.addView(action);
					// Registering the layout lets taps on it reach the ad, which reports them to
					// onAdClicked.
					ad.registerViewForInteraction(layout);
					return layout;
				}
			});
		}
	}
}
