package com.ixneren.common.android.photoshoot;

/**
 * Settings of one photoshoot detection pass run by the {@link PhotoshootGenerator}.
 */
public class PhotoshootOptions {
	private int maxImagesToProcess = 200;

	/**
	 * @return the most images one pass reads, before the device's year class scales it down
	 */
	public int getMaxImagesToProcess() {
		return maxImagesToProcess;
	}
}
