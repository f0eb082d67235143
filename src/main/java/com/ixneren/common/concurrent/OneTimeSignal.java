package com.ixneren.common.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lets threads wait until it is signalled once; a signal given before the wait is kept.
 */
public class OneTimeSignal {
	private final CountDownLatch latch = new CountDownLatch(1);

	public void signal() {
		latch.countDown();
	}

	/**
	 * @return false when the time ran out (or the thread was interrupted) before the signal
	 */
	public boolean await(long timeoutMillis) {
		try {
			return latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
