/*
 * Clips the ImageView's drawing to a circle, which is rebuilt whenever the view's size changes.
 */
package com.common.korenpine.view.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture inside a circle (the largest one the view holds), as used for
 * profile pictures and course icons.
 */
public class RoundedImageView extends ImageView {

	private final Path mClip = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClip.reset();
		// The circle is centred with the smaller side as its diameter: a 100×60 view gives centre
		// (50, 30) and radius 30.
		mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		// Restores the canvas so the clip applies only to the picture, not to what the view draws
		// after onDraw.
		canvas.restoreToCount(save);
	}
}
