package com.ixneren.common.android;

/**
 * Marker interfaces for the shrinker.
 */
public class Proguard {
	/**
	 * Classes that implement it keep their members: they are made and called by name (e.g. the ad
	 * mediation's providers and {@code init(Object...)}).
	 */
	public interface KeepMethods {
	}
}
