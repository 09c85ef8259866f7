/*
 * Holds a single content view, the first child, and lets it be dragged upward past its end with a
 * rubber-band feel once it can no longer scroll that way. On release or cancel it springs back to
 * top 0. Intercepted upward drags reach onTouchEvent, which moves the child by three fifths of the
 * finger travel and never lets its top become positive. currentOffset stores the child's top, and
 * onLayout reapplies it so that a relayout during a drag keeps the position.
 */
package com.common.korenpine.view.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;

import com.common.korenpine.R;
import com.common.korenpine.util.DensityUtil;

public class SpringLayout extends ViewGroup {
	private AccelerateDecelerateInterpolator mDecelerateInterpolator;
	/**
	 * 当前的偏移<br>
	 */
	private int currentOffset = 0;
	/**
	 * 8 dp in pixels, computed in the field initializer after the superclass constructor has
	 * supplied the context.
	 */
	private int moveMinDelay = DensityUtil.dip2px(getContext(), 8);// 下拉最小的便宜距离
	private static final int ANIMATE_TO_TRIGGER_DURATION = 360;
	private View mChildView;
	private int mStartY = 0;
	private int mStartX = 0;

	public SpringLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SpringLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mDecelerateInterpolator = new AccelerateDecelerateInterpolator();
		setBackgroundColor(getResources().getColor(R.color.common_bg));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			return;
		}
		if (mChildView == null) {
			ensureChildView();
		}
		if (mChildView == null) {
			return;
		}
		// The child fills the parent's size shifted by currentOffset; an offset of -40 lays it out
		// from -40 to height - 40.
		mChildView.layout(0, currentOffset, r - l, b - t + currentOffset);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	private void ensureChildView() {
		if (mChildView == null && getChildCount() > 0)
			mChildView = getChildAt(0);
	}

	/**
	 * Left empty, so children cannot stop this layout from intercepting a drag.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	private boolean isPulldown = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		int y = (int) ev.getY();
		int x = (int) ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = y;
			mStartX = x;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			animToBottom();
			break;
		case MotionEvent.ACTION_MOVE:
			// Distances are measured from mStartY/mStartX; delX 40 and delY 15 give 20 > 15, so a
			// mostly horizontal move is never intercepted.
			int delX = mStartX - x;
			int delY = mStartY - y;
			// 如果左右移动的距离，大于上下移动距离的两倍，则不下拉
			if (Math.abs(delX) * 0.5f > Math.abs(delY)) {
				return result;
			}
			// Nothing is intercepted until the finger has moved 8 dp vertically from the start
			// point.
			if (Math.abs(delY) < moveMinDelay) {
				return super.onInterceptTouchEvent(ev);
			}
			if (delY > 0) {
				isPulldown = false;
			} else {
				isPulldown = true;
			}

			// The child keeps the gesture while it can scroll toward its end, or when the finger
			// pulls down from rest; otherwise mStartY is reset and true is returned, so
			// onTouchEvent measures the drag from here.
			if (canChildScrollDown() || isPulldown
					&& currentOffset == 0) {
				result = super.onInterceptTouchEvent(ev);
			} else {
				mStartY = y;
				return true;
			}
			return result;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			animToBottom();
			break;
		case MotionEvent.ACTION_MOVE:
			int delY = mStartY - y;
			// Three fifths of the step gives the resistance; 50 px of finger travel moves the
			// child 30 px.
			delY = delY * 3 / 5;
			if (canChildScrollDown()) {
				super.onInterceptTouchEvent(ev);
			} else {
				// never move the child below its resting position
				if (mChildView.getTop() - delY >= 0) {
					// Example: a top of -20 and delY of -30 would end at 10, so delY becomes -20
					// and the child stops exactly at 0.
					delY = mChildView.getTop();
				}
				setTargetOffsetTopAndBottom(-delY);
				// Resetting the start makes the next MOVE contribute only its new delta.
				mStartY = y;
			}
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public boolean canChildScrollDown() {
		boolean canScrollUp = true;
		if (Build.VERSION.SDK_INT < 14) {
			if (mChildView instanceof AbsListView) {
				final AbsListView absListView = (AbsListView) mChildView;
				canScrollUp = absListView.getChildCount() > 0
						&& (absListView.getFirstVisiblePosition() > 0 || absListView
								.getChildAt(0).getTop() < absListView
								.getPaddingTop());
			} else {
				canScrollUp = mChildView.getScrollY() > 0;
			}
		} else {
			canScrollUp = ViewCompat.canScrollVertically(mChildView,1);
		}
		return canScrollUp;
	}

	private void setTargetOffsetTopAndBottom(int offset) {
		mChildView.offsetTopAndBottom(offset);
		currentOffset = mChildView.getTop();
	}

	private void animToBottom() {
		animateOffsetToCorrectPosition(currentOffset);
	}

	private int mFromPostion = 0;
	private final Animation mAnimateToCorrectPosition = new Animation() {
		@Override
		public void applyTransformation(float interpolatedTime, Transformation t) {
			int targetTop;
			// Linear path from the release top to 0, eased by the accelerate-decelerate
			// interpolator and then turned into a relative step for offsetTopAndBottom.
			targetTop = mFromPostion + (int) ((0 - mFromPostion) * interpolatedTime);

			int offset = targetTop - mChildView.getTop();
			setTargetOffsetTopAndBottom(offset);
		}
	};

	private void animateOffsetToCorrectPosition(int from) {
		mFromPostion = from;
		mAnimateToCorrectPosition.reset();
		mAnimateToCorrectPosition.setDuration(ANIMATE_TO_TRIGGER_DURATION);
		mAnimateToCorrectPosition.setInterpolator(mDecelerateInterpolator);
		mChildView.clearAnimation();
		mChildView.startAnimation(mAnimateToCorrectPosition);
	}
}
