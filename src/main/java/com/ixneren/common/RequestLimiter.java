package com.ixneren.common;

/**
 * Lets a request through at most once per given number of seconds.
 */
public class RequestLimiter {
	private final long minMillisBetweenRequests;
	private long lastRequestTime;
	private boolean requested;

	public RequestLimiter(int minSecondsBetweenRequests) {
		minMillisBetweenRequests = minSecondsBetweenRequests * 1000L;
	}

	/**
	 * @return whether the request may go now; if so, it counts as made
	 */
	public synchronized boolean tryRequest() {
		long now = System.currentTimeMillis();
		if (requested && now - lastRequestTime < minMillisBetweenRequests) {
			return false;
		}
		requested = true;
		lastRequestTime = now;
		return true;
	}
}
