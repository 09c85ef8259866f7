/*
 * Draws its text itself as a single line centred in the view; onDraw never calls super, so this
 * drawing replaces TextView's own. The overrides of setText, setTextColor and setTextSize copy
 * their values into fields, and onDraw builds a fresh Paint from them on each draw. The size
 * defaults to 12sp until setTextSize is called.
 */
package com.common.korenpine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.common.korenpine.util.DensityUtil;

/**
 * 绘制文案信息
 */
public class MyTextView extends TextView {
	private String mText;
	private int mTextColor = 0xff000000;
	private float mTextsize;
	private Context mContext;

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextsize = DensityUtil.sp2px(context, 12f);
		mContext = context;
	}

	public MyTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyTextView(Context context) {
		this(context, null);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// String.valueOf stores a null text as "null"; onDraw substitutes an empty string only
		// while mText has never been set.
		mText = String.valueOf(text);
		super.setText(text, type);
	}

	@Override
	public void setTextColor(int color) {
		mTextColor = color;
		super.setTextColor(color);
	}

	@Override
	public void setTextSize(int unit, float size) {
		// The size is converted to pixels with its unit, so onDraw draws at the same size
		// as TextView would.
		super.setTextSize(unit, size);
		mTextsize = getTextSize();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mText == null) {
			mText = "";
		}
		canvas.drawColor(Color.TRANSPARENT);
		int desWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int desHeight = getHeight() - getPaddingBottom() - getPaddingTop();
		Paint paint = initPaint();
		// Centres the measured text width within the width left after padding, then shifts the
		// text 1dp to the right.
		float startX = (desWidth - getTextLength(paint, mText)) / 2
				+ DensityUtil.dip2px(mContext, 1f);
		// The baseline centres the text box (descent - ascent), then adds leading - ascent to move
		// from the box top to the baseline. For example, with ascent -11, descent 3, leading 0 and
		// height 40, the baseline is (40 - 14) / 2 + 11 = 24.
		float startY = (desHeight - getTextHeight(paint)) / 2
				+ getFontLeading(paint);
		canvas.drawText(mText, startX, startY, paint);
	}

	private Paint initPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(mTextColor);
		paint.setTextSize(mTextsize);
		return paint;
	}

	private float getTextLength(Paint paint, String text) {
		return paint.measureText(text);
	}

	private float getTextHeight(Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		return metrics.descent - metrics.ascent;
	}

	private float getFontLeading(Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		return metrics.leading - metrics.ascent;
	}

}
