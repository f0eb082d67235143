package com.ixneren.common.android.experiments;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * A/B experiments: each registered experiment has a number of groups; the remote config picks
 * the group ("exp_" + the experiment's name), 0 being the control group.
 */
public class ExperimentUtil {
	private static final Map<ExperimentList.ExperimentId, Integer> groupCounts = new EnumMap<>(ExperimentList.ExperimentId.class);

	public static String[] getRemoteConfigDefaultValues() {
		ExperimentList.ExperimentId[] ids = ExperimentList.ExperimentId.values();
		String[] defaults = new String[ids.length * 2];
		for (int i = 0; i < ids.length; i++) {
			defaults[2 * i] = getKey(ids[i]);
			defaults[2 * i + 1] = "0";
		}
		return defaults;
	}

	public static synchronized void registerExperiment(ExperimentList.ExperimentId id, int groupCount) {
		groupCounts.put(id, groupCount);
	}

	private static String getKey(ExperimentList.ExperimentId id) {
		return "exp_" + id.name().toLowerCase(Locale.US);
	}
}
