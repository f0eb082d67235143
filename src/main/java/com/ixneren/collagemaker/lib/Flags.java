/*
 * Holds static process-wide enabled and debugging switches, both false by default; only debugging
 * has a setter.
 */
package com.ixneren.collagemaker.lib;

public class Flags {
	private static boolean enabled;
	private static boolean debugging;

	public static boolean getEnabled() {
		return enabled;
	}

	public static boolean getDebugging() {
		return debugging;
	}

	public static void setDebugging(boolean enabled) {
		debugging = enabled;
	}
}
