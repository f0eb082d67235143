package com.ixneren.common.android.billing;

/**
 * The in-app purchase settings of an app: the remove-ads product and the app's encoded billing
 * key with what identifies it.
 */
public class IapKeysProvider {
	private final String removeAdsProductId;
	private final String encodedKey;
	private final String appIdentifier;
	private final String notice;

	public IapKeysProvider(String removeAdsProductId, String encodedKey, String appIdentifier, String notice) {
		this.removeAdsProductId = removeAdsProductId;
		this.encodedKey = encodedKey;
		this.appIdentifier = appIdentifier;
		this.notice = notice;
	}

	public String getRemoveAdsProductId() {
		return removeAdsProductId;
	}
}
