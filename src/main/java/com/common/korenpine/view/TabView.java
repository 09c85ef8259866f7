/*
 * A centred text view used as a tab. A click marks it selected, colours its text, plays a short
 * scale-up and passes the tab to the listener. The view listens to its own clicks, so another
 * setOnClickListener on it replaces that behaviour. Nothing here unselects other tabs; callers do
 * that with setUnSelected.
 */
package com.common.korenpine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.common.korenpine.R;

/**
 * Bottom-bar tab: label and icon come from the layout (android:text, android:drawableTop). A click
 * selects the tab and reports it to the OnCompleteClickListener; a red point can mark news.
 */
public class TabView extends TextView implements View.OnClickListener {

	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean pointVisible = false;
	private OnCompleteClickListener listener;

	public interface OnCompleteClickListener {
		void onCompleteClick(TabView tabView);
	}

	public TabView(Context context) {
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setOnClickListener(this);
		pointPaint.setColor(getResources().getColor(R.color.red));
		// Text colour follows isSelected only through refreshColor, so every change of selection
		// calls it afterwards.
		refreshColor();
	}

	public void setOnCompleteListener(OnCompleteClickListener listener) {
		this.listener = listener;
	}

	public void setUnSelected() {
		setSelected(false);
		refreshColor();
	}

	public void setPointVisibility(boolean visible) {
		pointVisible = visible;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		setSelected(true);
		refreshColor();
		// A short pop of the icon; the listener is told right away so the screen switches at once.
		ScaleAnimation pop = new ScaleAnimation(0.85f, 1f, 0.85f, 1f, getWidth() / 2f, getHeight() / 2f);
		pop.setDuration(150);
		startAnimation(pop);
		if (listener != null) {
			listener.onCompleteClick(this);
		}
	}

	private void refreshColor() {
		setTextColor(getResources().getColor(isSelected() ? R.color.nav_bg : R.color.gray));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pointVisible) {
			// The point has a 4 dp radius, with its centre 16 dp right of the middle and 8 dp
			// down; at density 3 that is r = 12 px at (w/2 + 48, 24). It is drawn after super so
			// it lies over the text and icon.
			float r = 4 * getResources().getDisplayMetrics().density;
			canvas.drawCircle(getWidth() / 2f + 4 * r, 2 * r, r, pointPaint);
		}
	}
}
