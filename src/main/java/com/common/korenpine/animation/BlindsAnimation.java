/*
 * A vertical reveal. initialize records half the view's height as the pivot, and each frame scales
 * y by the interpolated time around that pivot, so the view opens from its middle line.
 */
package com.common.korenpine.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a view like a blind: it grows vertically from its middle line to full height. Used as the
 * per-row animation of a list's LayoutAnimationController.
 */
public class BlindsAnimation extends Animation {

	private float centerY;

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Example: for an 80px row the pivot is 40; at interpolatedTime 0.5 the row shows 40px,
		// from y=20 to y=60.
		centerY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The x scale stays 1, so only the height changes.
		t.getMatrix().setScale(1f, interpolatedTime, 0f, centerY);
	}
}
