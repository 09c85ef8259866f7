/*
 * A centred text strip with a yellow background; setMarginTop moves it down inside its parent.
 */
package com.common.korenpine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.korenpine.R;

/**
 * One-line notice strip shown under the title bar; its top margin is set to clear the bar's
 * status-bar padding.
 */
public class Tips extends TextView {

	public Tips(Context context) {
		this(context, null);
	}

	public Tips(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(getResources().getColor(R.color.yellow));
	}

	/**
	 * Needs layout params that carry margins, which every standard parent gives its children.
	 */
	public void setMarginTop(int marginTop) {
		// This is null before the view is added to a parent, and then no margin is set.
		// setLayoutParams requests a layout so the new margin takes effect.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).topMargin = marginTop;
			setLayoutParams(lp);
		}
	}
}
