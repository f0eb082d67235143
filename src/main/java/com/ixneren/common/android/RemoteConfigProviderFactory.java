/*
 * Hands out one shared RemoteConfigProvider, made when the class loads.
 */
package com.ixneren.common.android;

public class RemoteConfigProviderFactory {
	private static final RemoteConfigProvider provider = new RemoteConfigProvider();

	public static RemoteConfigProvider getProvider() {
		return provider;
	}
}
