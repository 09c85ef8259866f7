/*
 * Draws a circular progress ring in three layers: a background disc, a pie wedge that starts at
 * the top and sweeps clockwise, and a smaller foreground disc. The foreground disc covers the
 * wedge's center, so only a band of width bolder shows. setPercent turns a 0 to 100 value into
 * degrees and posts the Count runnable on the view's Handler. Count moves lastPercent toward that
 * angle every frameDelay ms and invalidates at each step. onMeasure resets the size, band width
 * and wedge color from the measured width, replacing any values read from attributes.
 */
package com.common.korenpine.view.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.common.korenpine.R;
import com.common.korenpine.util.DensityUtil;

public class RankRing extends View {
	private Paint mPaint;
	private Paint mBgPaint;
	private Paint mFgPaint;
	private Paint mCyclePaint;
	/**
	 * Both are in dp until fixSize converts them to pixels.
	 */
	private float radius = 80;
	private float bolder = 10;

	private Handler handler;
	private Count count;
	private float percent = 0;
	private int color = COLOR_RING_COLOR;
	private int bgColor = COLOR_RING_BG_COLOR;
	private int fgColor = COLOR_RING_FG_COLOR;

	/**
	 * Each animation step moves the angle by percent/delay degrees. For a target of 180 degrees,
	 * each step is 4.5 degrees, so the ring needs 40 steps of 10 ms, about 400 ms plus drawing
	 * time.
	 */
	private float delay = 40;
	private long frameDelay = 10;
	private float lastPercent = 0;
	public static final int DEFAULT_RADIUS = 180;
	public static final int DEFAULT_BOLDER = 10;
	public static final int COLOR_RING_COLOR = 0xffc2d7f9;
	public static final int COLOR_RING_BG_COLOR = 0x44ffffff;
	public static final int COLOR_RING_FG_COLOR = 0xff6992d4;
	
	public RankRing(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initData must run first, because a percent attribute calls setPercent during initView,
		// and setPercent posts count to handler.
		initData();
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		mPaint = new Paint();
		mBgPaint = new Paint();
		mFgPaint = new Paint();
		mCyclePaint = new Paint();
		mBgPaint.setColor(COLOR_RING_BG_COLOR);
		mBgPaint.setAntiAlias(true);
		mPaint.setColor(color);
		mPaint.setAntiAlias(true);

		mFgPaint.setColor(fgColor);
		mFgPaint.setAntiAlias(true);

		mCyclePaint.setColor(color);
		mCyclePaint.setAntiAlias(true);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RankRing);
		// getIndexCount counts only the attributes actually set in XML. When none are set, fixSize
		// converts the dp defaults; when some are set, their dimensions arrive in pixels from the
		// typed array and fixSize is skipped.
		if (typedArray.getIndexCount() > 0) {
			int typedCount = typedArray.getIndexCount();
			for (int i = 0; i < typedCount; i++) {
				int attr = typedArray.getIndex(i);
				// 属性下标：0 半径，1 边宽，2 颜色，3 前景色，4 背景色，5 百分比
				if (attr == 0) {
					radius = typedArray.getDimension(attr, 0);
				} else if (1 == attr) {
					bolder = typedArray.getDimension(attr, 0);
				} else if (2 == attr) {
					color = typedArray.getColor(attr, COLOR_RING_COLOR);
				} else if (4 == attr) {
					bgColor = typedArray.getColor(attr, COLOR_RING_COLOR);
				} else if (3 == attr) {
					fgColor = typedArray.getColor(attr, COLOR_RING_COLOR);
				} else if (5 == attr) {
					setPercent(typedArray.getFloat(attr, 0));
				}
			}

		} else {
			fixSize(context);
		}
		// recycle returns the TypedArray to the pool, so it must not be read after this line.
		typedArray.recycle();
		// The paints are recolored here because parsing the attributes only updates the color
		// fields.
		mBgPaint.setColor(bgColor);
		mFgPaint.setColor(fgColor);
	}

	private void fixSize(Context context) {
		radius = DensityUtil.dip2px(context, radius);
		bolder = DensityUtil.dip2px(context, bolder);
	}

	private void initData() {
		handler = new Handler();
		count = new Count();
	}

	/**
	 * This sets the paints directly and leaves the bgColor and fgColor fields as they are, then
	 * redraws.
	 */
	public void setBgAndFg(int bgColor, int fgColor) {
		mBgPaint.setColor(bgColor);
		mFgPaint.setColor(fgColor);
		invalidate();
	}
	
	public void setPercent(float percent) {
		// The factor 3.6 maps 100 to 360 degrees, so 25 becomes 90 degrees; the runnable then
		// animates from the current angle.
		this.percent = 3.6f * percent;
		handler.post(count);
	}

	public void setRingColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getSize(heightMeasureSpec);
		// Measuring replaces radius and bolder taken from attributes. Radius here is the full
		// width, used as the diameter. Rate is 1 at a width of 180dp, where bolder is 1.1 × 10dp
		// and alpha is 255, capped at 255 above it. At half that width, alpha is 0.125 × 255, about 31.
		radius = width;
		float rate = (float) width / DensityUtil.dip2px(getContext(), DEFAULT_RADIUS);
		bolder = 1.1f * rate * DensityUtil.dip2px(getContext(), DEFAULT_BOLDER);
		color = Color.argb(Math.min(255, Double.valueOf(rate*rate*rate*255).intValue()), 255, 255, 255);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void draw(Canvas canvas) {
		// The circles are centered at radius/2 because radius holds the full width, used as the
		// diameter. Drawing the foreground disc last leaves only a band of width bolder of the
		// wedge visible.
		canvas.drawCircle(radius / 2, radius / 2, radius / 2, mBgPaint);
		mPaint.setColor(color);
		// 270 degrees is the top of the oval, and a positive sweep runs clockwise, so lastPercent
		// degrees fill from twelve o'clock.
		canvas.drawArc(new RectF(0, 0, radius, radius), 270, lastPercent, true, mPaint);
		canvas.drawCircle(radius / 2, radius / 2, radius / 2 - bolder, mFgPaint);
		super.draw(canvas);
	}

	/**
	 * 逐帧将已绘制角度逼近目标角度
	 * */
	class Count implements Runnable {
		@Override
		public void run() {
			// The loop stops within 1 degree of the target and then snaps to it exactly. For a
			// target of 90 from 0 with steps of 2.25, the 40th step reaches 90, which passes
			// neither test and is kept.
			if (lastPercent < percent - 1) {
				lastPercent = lastPercent + percent / delay;
				postInvalidate();
				handler.postDelayed(count, frameDelay);
			} else {
				if(lastPercent > percent + 1){
					// 目标为0时按当前角度计算步长，避免步长为0
					float step = percent > 0 ? percent / delay : lastPercent / delay;
					lastPercent = lastPercent - step;
					postInvalidate();
					handler.postDelayed(count, frameDelay);
				}else{
					lastPercent = percent;
				}
			}
		}
	}

}
