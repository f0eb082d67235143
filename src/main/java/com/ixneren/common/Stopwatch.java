package com.ixneren.common;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Times a piece of work and its named laps, for logging.
 */
public class Stopwatch {
	private final String name;
	private final long startTime;
	private final List<String> lapNames = new ArrayList<>();
	private final List<Long> lapTimes = new ArrayList<>();
	private long stopTime = -1;

	public Stopwatch(String name) {
		this.name = name;
		this.startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Starts a new lap; the time since the previous one goes to the lap before it.
	 */
	public void lap(String lapName) {
		lapNames.add(lapName);
		lapTimes.add(SystemClock.elapsedRealtime());
	}

	public Stopwatch stop() {
		stopTime = SystemClock.elapsedRealtime();
		return this;
	}

	@Override
	public String toString() {
		long end = stopTime == -1 ? SystemClock.elapsedRealtime() : stopTime;
		StringBuilder result = new StringBuilder(name).append(": ").append(end - startTime).append(" ms");
		long lapStart = startTime;
		String lapName = "start";
		for (int i = 0; i <= lapNames.size(); i++) {
			long lapEnd = i < lapNames.size() ? lapTimes.get(i) : end;
			result.append(i == 0 ? " (" : ", ").append(lapName).append(": ").append(lapEnd - lapStart).append(" ms");
			if (i < lapNames.size()) {
				lapName = lapNames.get(i);
				lapStart = lapEnd;
			}
		}
		return result.append(")").toString();
	}
}
