/*
 * Animates a filled sine wave whose still-water line sits at a fraction of the view height. Every
 * onDraw moves the level one LEVEL_STEP toward the target, advances the phase, draws the wave and
 * schedules the next frame. So the view keeps redrawing every refreshTime ms while it is drawn.
 * updateProgress sets the target and clears finished, and the listener fires once when the level
 * reaches the target.
 */
package com.common.korenpine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water level drawn as a moving sine wave. updateProgress sets the target level (0 empty, 1 full;
 * larger values are drawn full); the level rises or falls to it frame by frame and the
 * OnFinishedListener is told when it gets there.
 */
public class WaveView extends View {

	private static final float LEVEL_STEP = 0.01f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private int amplitude = 15;
	private float palstance = 0.5f;
	private int refreshTime = 16;
	private float phase = 0f;
	private float level = 0f;
	private float target = 0f;
	private boolean finished = true;
	private OnFinishedListener listener;

	public interface OnFinishedListener {
		void onFinished();
	}

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x8800CCFF);
	}

	public WaveView setWaveColor(int color) {
		paint.setColor(color);
		return this;
	}

	/** Wave height in pixels. */
	public WaveView setAmplitude(int amplitude) {
		this.amplitude = amplitude;
		return this;
	}

	/** How far the wave moves per frame (radians). */
	public WaveView setPalstance(float palstance) {
		this.palstance = palstance;
		return this;
	}

	/** Milliseconds between frames. */
	public WaveView setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
		return this;
	}

	public void setOnFinishedListener(OnFinishedListener listener) {
		this.listener = listener;
	}

	public void updateProgress(float progress) {
		// Values below 0 become 0 and values above 1 become 1.
		target = Math.max(0f, Math.min(1f, progress));
		finished = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		if (!finished) {
			// Within one step the level snaps to the target, so it never overshoots: going from 0
			// to 0.5 takes about 50 frames, roughly 800 ms at the default 16 ms.
			if (Math.abs(target - level) <= LEVEL_STEP) {
				level = target;
				finished = true;
				if (listener != null) {
					listener.onFinished();
				}
			} else {
				level += target > level ? LEVEL_STEP : -LEVEL_STEP;
			}
		}
		phase += palstance;
		// Level 0 puts the line at the bottom (y = h) and level 1 puts it at the top (y = 0).
		float baseY = h * (1 - level);
		path.reset();
		path.moveTo(0, h);
		for (int x = 0; x <= w; x += 4) {
			// One full sine period spans the width, sampled every 4 px and swinging amplitude
			// pixels above and below the line; the path then closes along the bottom edge.
			path.lineTo(x, baseY + (float) (amplitude * Math.sin(2 * Math.PI * x / w + phase)));
		}
		path.lineTo(w, h);
		path.close();
		canvas.drawPath(path, paint);
		postInvalidateDelayed(refreshTime);
	}
}
