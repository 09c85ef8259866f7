/*
 * Draws a two-state switch that flips each time a touch is released on it while it is enabled.
 * onTouchEvent turns the up event into performClick, which toggles isOpen, redraws, and then calls
 * open or close on the listener. setState changes isOpen and redraws without any callback. onDraw
 * reads isOpen to pick the track colour and the end the knob sits at.
 */
package com.common.korenpine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.common.korenpine.R;

/**
 * On/off switch: a rounded track with a round knob. A tap flips it and tells the SlideListener;
 * setState only changes what is shown.
 */
public class SlideSwitch extends View {

	private static final int DEFAULT_WIDTH_DP = 50;
	private static final int DEFAULT_HEIGHT_DP = 28;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean isOpen = false;
	private SlideListener listener;

	public interface SlideListener {
		void open();

		void close();
	}

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setState(boolean isOpen) {
		this.isOpen = isOpen;
		invalidate();
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		isOpen = !isOpen;
		invalidate();
		if (listener != null) {
			if (isOpen) {
				listener.open();
			} else {
				listener.close();
			}
		}
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every event while enabled keeps the up event coming to this view, and the
		// toggle runs here, so super.onTouchEvent never handles that up event.
		if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
			performClick();
			return true;
		}
		return isEnabled() || super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the default unless the parent's spec limits it: at density 2 the
		// default is 100 by 56 px, an exact spec replaces it and an at-most spec caps it.
		setMeasuredDimension(resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec),
				resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// A corner radius of half the height gives round ends; the knob's centre stays r from the
		// chosen end and its radius is 3 px less, leaving a rim of track around it.
		float r = h / 2f;
		rect.set(0, 0, w, h);
		paint.setColor(getResources().getColor(isOpen ? R.color.green : R.color.light_gray));
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		float cx = isOpen ? w - r : r;
		canvas.drawCircle(cx, r, r - 3, paint);
	}
}
