/*
 * Names the A/B experiments; each constant's name forms its remote-config key.
 */
package com.ixneren.common.android.experiments;

public class ExperimentList {
	public enum ExperimentId {
		RESTRICTION_DIALOG_FUNNEL_CLEAR_TEXTS
	}
}
