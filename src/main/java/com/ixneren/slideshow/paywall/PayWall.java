package com.ixneren.slideshow.paywall;

import com.ixneren.common.android.RemoteConfigProviderFactory;

/**
 * The slideshow features that need a paid plan, unless the pay wall is off (remote config) or
 * the user's country is exempt.
 */
public class PayWall {
	private static final String activeKey = "paywall_active";

	private static PayWallListener payWallListener;

	public interface PayWallListener {
		void onUnlocked();
	}

	public static String[] getRemoteConfigDefaultValues() {
		return new String[]{activeKey, "true", "smShowPricingInfo2", "true"};
	}

	public static void setPayWallListener(PayWallListener listener) {
		payWallListener = listener;
	}

	public static PayWallListener getPayWallListener() {
		return payWallListener;
	}

	public static boolean isActive() {
		return RemoteConfigProviderFactory.getProvider().getBoolean(activeKey) && !PayWallCountryExempt.isExempt();
	}
}
