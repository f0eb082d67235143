/*
 * Holds one app-wide IapKeysProvider; getProvider returns null until setProvider is called.
 */
package com.ixneren.common.android.billing;

public class IapKeysProviderFactory {
	private static IapKeysProvider provider;

	public static void setProvider(IapKeysProvider value) {
		provider = value;
	}

	public static IapKeysProvider getProvider() {
		return provider;
	}
}
