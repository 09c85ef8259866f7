/*
 * Paints a bitmap through a BitmapShader into a rounded rectangle. onBoundsChange rebuilds the
 * shader's matrix for the new bounds, and draw only fills the rounded rect, so bounds must be set
 * before drawing. Alpha and colour filter both go to the shared Paint.
 */
package com.common.korenpine.view.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched over the drawable's bounds with rounded corners, for images shown
 * inside question text.
 */
public class RoundImageDrawable extends Drawable {

	/**
	 * Corner radius in dp, converted once with the context's density.
	 */
	private static final float RADIUS_DP = 4f;

	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final BitmapShader mShader;
	private final RectF mRect = new RectF();
	private final float mRadius;

	public RoundImageDrawable(Context context, Bitmap bitmap) {
		mBitmap = bitmap;
		// CLAMP repeats edge pixels beyond the bitmap, although the matrix set in onBoundsChange
		// keeps the bitmap covering the bounds.
		mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint.setShader(mShader);
		mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		mRect.set(bounds);
		// The shader is scaled so the whole bitmap fills the bounds, whatever size they are set to.
		Matrix m = new Matrix();
		// Example: a 200×100 bitmap in 100×100 bounds at (10, 20) is scaled by 0.5 and 1.0, then
		// moved to start at (10, 20).
		m.setScale(bounds.width() / (float) mBitmap.getWidth(), bounds.height() / (float) mBitmap.getHeight());
		m.postTranslate(bounds.left, bounds.top);
		mShader.setLocalMatrix(m);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		// Callers that size the bounds from these intrinsic values get a 1:1 scale in
		// onBoundsChange.
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Always translucent, since the rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
