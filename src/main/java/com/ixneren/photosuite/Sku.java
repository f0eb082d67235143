package com.ixneren.photosuite;

/**
 * The products sold in the apps: the slideshow plans and the old remove-ads purchases.
 */
public enum Sku {
	SUBSCRIPTION_ANNUAL_BILLING("com.ixneren.slideshow.subscription_annual", "annual"),
	SUBSCRIPTION_ANNUAL_BILLING_OLD("com.ixneren.slideshow.subscription_annual_old", "annual_old"),
	SUBSCRIPTION_MONTHLY_BILLING("com.ixneren.slideshow.subscription_monthly", "monthly"),
	SUBSCRIPTION_MONTHLY_BILLING_SALE_END_2017("com.ixneren.slideshow.subscription_monthly_sale_2017", "monthly_sale_2017"),
	_30_DAYS_PERIOD("com.ixneren.slideshow.30_days", "30_days"),
	OLD_REMOVE_ADS("com.ixneren.slideshow.remove_ads", "remove_ads"),
	PCM_REMOVE_ADS("com.ixneren.collagemaker.remove_ads", "pcm_remove_ads");

	private final String id;
	private final String name;

	Sku(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The product id in the store.
	 */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The Sku of a product id, or null for a product not listed here.
	 */
	public static Sku fromId(String id) {
		for (Sku sku : values()) {
			if (sku.id.equals(id)) {
				return sku;
			}
		}
		return null;
	}
}
