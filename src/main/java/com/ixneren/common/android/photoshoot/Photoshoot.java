package com.ixneren.common.android.photoshoot;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.List;

/**
 * Images taken close together in time, newest first.
 */
public class Photoshoot implements Proguard.Keep {
	private List<ImageInfo> imageInfoList = new ArrayList<>();

	public Photoshoot() {
	}

	public List<ImageInfo> getImageInfoList() {
		return imageInfoList;
	}
}
