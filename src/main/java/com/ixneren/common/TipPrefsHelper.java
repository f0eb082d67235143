package com.ixneren.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How many times each tip (a char) has been shown, kept as text ("a1,i2"). A tip counts as shown
 * once it reached its maximum count, 1 unless set.
 */
public class TipPrefsHelper {
	private final Map<Character, Integer> counts = new LinkedHashMap<>();
	private final Map<Character, Integer> maxCounts = new LinkedHashMap<>();

	public static TipPrefsHelper parse(String text) {
		TipPrefsHelper helper = new TipPrefsHelper();
		for (String entry : text.split(",")) {
			if (entry.length() < 2) {
				continue;
			}
			try {
				helper.counts.put(entry.charAt(0), Integer.parseInt(entry.substring(1)));
			} catch (NumberFormatException e) {
				// a damaged entry counts as not shown
			}
		}
		return helper;
	}

	public String serialize() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Character, Integer> entry : counts.entrySet()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(entry.getKey()).append(entry.getValue());
		}
		return sb.toString();
	}

	public void setMaxCount(char tip, int maxCount) {
		maxCounts.put(tip, maxCount);
	}

	public void addTip(char tip) {
		Integer count = counts.get(tip);
		counts.put(tip, count == null ? 1 : count + 1);
	}

	public boolean hasTip(char tip) {
		Integer count = counts.get(tip);
		Integer maxCount = maxCounts.get(tip);
		return count != null && count >= (maxCount == null ? 1 : maxCount);
	}
}
