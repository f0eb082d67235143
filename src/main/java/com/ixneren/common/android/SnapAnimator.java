package com.ixneren.common.android;

/**
 * Moves a CoverFlowView's focus from one item to the next: the item losing focus (targetIndex)
 * turns aside and shrinks from the centre (startTransform), the new focused item turns flat and
 * grows into it (endTransform). The offsets are added to where each item is drawn.
 */
class SnapAnimator {
	static class Transform {
		float rotation;
		float scale;
		float offset;
	}

	private static final int durationMillis = 250;
	private static final float sideRotation = 70;
	private static final float sideScale = 0.85f;

	private final CoverFlowView view;
	final Transform startTransform = new Transform();
	final Transform endTransform = new Transform();
	int targetIndex = -1;
	boolean running;
	private long startTime;
	private int direction;

	SnapAnimator(CoverFlowView view) {
		this.view = view;
	}

	void start(int newIndex, int oldIndex) {
		targetIndex = oldIndex;
		direction = newIndex > oldIndex ? 1 : -1;
		startTime = System.currentTimeMillis();
		running = true;
		step();
	}

	/**
	 * Sets the transforms for the time now; ends when the time is up.
	 */
	void step() {
		if (!running) {
			return;
		}
		float t = Math.min(1, (System.currentTimeMillis() - startTime) / (float) durationMillis);
		float p = CoverFlowView.decelerateInterpolator.getInterpolation(t);
		float offset = (1 - p) * direction * (view.itemWidth - view.itemSpacing) / 2f;

		startTransform.rotation = p * direction * sideRotation;
		startTransform.scale = 1 - p * (1 - sideScale);
		startTransform.offset = offset;

		endTransform.rotation = -(1 - p) * direction * sideRotation;
		endTransform.scale = sideScale + p * (1 - sideScale);
		endTransform.offset = offset;

		if (t >= 1) {
			running = false;
		}
		view.invalidate();
	}

	boolean isFinished() {
		return !running;
	}

	void reset() {
		running = false;
	}
}
