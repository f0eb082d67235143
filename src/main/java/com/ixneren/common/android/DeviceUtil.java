package com.ixneren.common.android;

/**
 * Device classes that decide how much background work is done.
 */
public enum DeviceUtil {
	/**
	 * At least 4 cores and 256 MB for the app.
	 */
	HIGH_END(4, 256L * 1024 * 1024);

	private final int minCores;
	private final long minMaxMemory;

	DeviceUtil(int minCores, long minMaxMemory) {
		this.minCores = minCores;
		this.minMaxMemory = minMaxMemory;
	}

	public boolean isEnabled() {
		return Runtime.getRuntime().availableProcessors() >= minCores && AndroidUtil.getMaxMemory() >= minMaxMemory;
	}
}
