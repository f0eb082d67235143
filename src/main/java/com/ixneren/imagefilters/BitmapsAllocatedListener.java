package com.ixneren.imagefilters;

/**
 * Told when FilterImageView has loaded its source bitmap and allocated the filtered one.
 */
public interface BitmapsAllocatedListener {
	void onBitmapsAllocated();
}
