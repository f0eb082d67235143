package com.ixneren.common.android;

public class CommonAnalyticsConstants {
	/**
	 * Where the user came from when another app of ours is opened or installed.
	 */
	public enum ReferrerSource {
		DOC_LIST,
		PLUGIN_EDIT_CONTEXTUAL,
		PLUGIN_PLAY
	}
}
