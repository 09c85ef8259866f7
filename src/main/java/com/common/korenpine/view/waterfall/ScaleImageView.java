/*
 * Measures an ImageView so its height follows the drawable's aspect ratio at the given width.
 */
package com.common.korenpine.view.waterfall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for waterfall cells: with a fixed width it takes the height that keeps the image's
 * aspect ratio, so a cell shows the whole picture without bars.
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context) {
		super(context);
		// CENTER_CROP fills the view when its height comes from normal measuring instead of from
		// the ratio.
		setScaleType(ScaleType.CENTER_CROP);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// An explicitly set height (see StaggeredAdapter) or a missing image keeps normal measuring.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| (getLayoutParams() != null && getLayoutParams().height > 0)) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is width × image height / image width in integer maths: a width of 300 with a
		// 400×200 image gives 150.
		setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
