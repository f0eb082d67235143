package com.ixneren.common;

/**
 * Measures the time one named step takes: start, then stop, then toString for the result.
 */
public class Benchmark {
	private final String name;
	private final long startTime;
	private long stopTime;

	private Benchmark(String name) {
		this.name = name;
		this.startTime = System.nanoTime();
	}

	public static Benchmark start(String name) {
		return new Benchmark(name);
	}

	public Benchmark stop() {
		stopTime = System.nanoTime();
		return this;
	}

	@Override
	public String toString() {
		long end = stopTime != 0 ? stopTime : System.nanoTime();
		return name + ": " + (end - startTime) / 1000000 + " ms";
	}
}
