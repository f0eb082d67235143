package com.ixneren.common.android;

/**
 * The bounce of a tapped CoverFlowView cover: its progress goes from 0 up to 1 and back. The
 * peak counts as reached for the bounce that went past it, up to the first update after its end,
 * so the view reports the selection once.
 */
class BounceAnimator {
	private static final int durationMillis = 300;

	private final CoverFlowView view;
	private boolean running;
	private long startTime;
	private float progress;
	boolean peakReached;

	BounceAnimator(CoverFlowView view) {
		this.view = view;
	}

	void start() {
		startTime = System.currentTimeMillis();
		running = true;
		peakReached = false;
		progress = 0;
	}

	void cancel() {
		running = false;
		peakReached = false;
		progress = 0;
	}

	void update() {
		if (!running) {
			peakReached = false;
			return;
		}
		float t = (System.currentTimeMillis() - startTime) / (float) durationMillis;
		if (t >= 1) {
			running = false;
			progress = 0;
		} else if (t < 0.5f) {
			progress = CoverFlowView.decelerateInterpolator.getInterpolation(2 * t);
		} else {
			peakReached = true;
			progress = 1 - CoverFlowView.accelerateInterpolator.getInterpolation(2 * t - 1);
		}
		view.invalidate();
	}

	boolean isFinished() {
		return !running;
	}

	float getProgress() {
		return progress;
	}
}
