package com.ixneren.common;

/**
 * A span of time in milliseconds, both ends included.
 */
public class TimeDuration {
	private int start;
	private int end;

	public TimeDuration(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
