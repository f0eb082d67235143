package com.ixneren.common.android;

import android.view.animation.Interpolator;

/**
 * Goes from 0 up to 1 at half time and back down to 0, so an animation goes there and back.
 */
public class SawInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		return input < 0.5f ? 2 * input : 2 - 2 * input;
	}
}
