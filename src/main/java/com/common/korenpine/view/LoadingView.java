/*
 * Overlay that shows a loading message and fades in or out over 500 ms. It inflates widget_loading
 * into itself and starts hidden. show and hide switch the visibility and the isLoading flag. The
 * background layout consumes every touch, so views underneath receive none while the overlay is
 * visible.
 */
package com.common.korenpine.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;

/**
 * 加载view
 * 
 */
public class LoadingView extends LinearLayout implements View.OnTouchListener {

	private static final int ANIMATION_DURING = 500;
	private LinearLayout bgLayout;
	private Context context;
	private boolean isLoading = false;

	private AlphaAnimation mHideAnimation;
	private AlphaAnimation mShowAnimation;
	private TextView tvMessage;

	public LoadingView(Context context) {
		super(context);
		initView(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private Integer tag;

	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_loading, this);
		bgLayout = (LinearLayout) findViewById(R.id.bgLayout);
		tvMessage = (TextView) bgLayout.findViewById(R.id.tv_custom_dialog_progress);

		bgLayout.setOnTouchListener(this);
		setVisibility(View.GONE);
		initAnimation();
	}

	private void initAnimation() {
		mShowAnimation = new AlphaAnimation(0f, 1f);
		mHideAnimation = new AlphaAnimation(1f, 0f);
		mShowAnimation.setDuration(ANIMATION_DURING);
		mHideAnimation.setDuration(ANIMATION_DURING);
	}

	public void show() {
		startAnimation(mShowAnimation);
		setVisibility(View.VISIBLE);
		isLoading = true;
	}

	public void hide() {
		// This guard makes repeated hide calls do nothing, whereas show has no guard and replays
		// the fade-in on every call.
		if (getVisibility() == View.VISIBLE) {
			startAnimation(mHideAnimation);
			setVisibility(View.GONE);
			isLoading = false;
		}

	}

	public boolean isLoading() {
		return isLoading;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	public void setMessage(int msg) {
		setMessage(getResources().getString(msg));
	}

	public void setMessage(String msg) {
		if (tvMessage != null) {
			// A null or empty message clears the text.
			tvMessage.setText(TextUtils.isEmpty(msg) ? "" : msg);
		}
	}

}
