package com.ixneren.ads;

/**
 * Whether ads must suit children; null while the app has not said.
 */
public class KidsSettings {
	private static Boolean enabled;

	public static Boolean isEnabled() {
		return enabled;
	}
}
