/*
 * Stacks three children: a background (child 0) and a middle view (child 1), both pinned to the
 * top, and a content view (child 2) laid out below the middle view's bottom plus a drag offset.
 * Vertical drags move the content between the middle view's bottom and the background's bottom at
 * two thirds of finger speed, and the middle view fades as the content drops. On release or
 * cancel, an animation snaps the content to one of those two edges. The intercept and touch
 * handlers share lastPoint, isPulldown, scrollState and mCurrentTargetOffsetTop, so each MOVE is
 * measured from the one before it.
 */
package com.common.korenpine.view.swipe;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

import com.common.korenpine.util.DensityUtil;

public class NestedLayout extends ViewGroup {
	private final String tag = "NestedLayout";
	private View mTarget; // the content that gets pulled down
	private View mBgTarget;
	private View mMdTarget;
	private DecelerateInterpolator mDecelerateInterpolator;
	/**
	 * Content top minus the middle view's height; moves accepted in onTouchEvent keep it between 0
	 * and mMaxMarginTop - mMinMarginTop.
	 */
	private int mCurrentTargetOffsetTop = -1;
	private int mMaxMarginTop = 0;

	private int mMinMarginTop = 0;
	/**
	 * Y of the last processed event, so each MOVE yields only the delta since then.
	 */
	private int lastPoint = 0;
	private int moveMinDelay;// 下拉最小的便宜距离
	private boolean isPulldown = false;
	private static final float DECELERATE_INTERPOLATION_FACTOR = 2f;
	private static final int ANIMATE_TO_TRIGGER_DURATION = 350;
	private final int STATE_CAN_SCROLL = 1;
	private final int STATE_CANNOT_SCROLL = 2;
	private int scrollState = STATE_CANNOT_SCROLL;


	public NestedLayout(Context context) {
		super(context);
		init(context);
	}

	public NestedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 16 dp in pixels; a single scaled MOVE step larger than this is passed to default
		// handling instead of being intercepted.
		moveMinDelay = DensityUtil.dip2px(getContext(), 16);
		mDecelerateInterpolator = new DecelerateInterpolator(
				DECELERATE_INTERPOLATION_FACTOR);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mTarget == null || mBgTarget == null || mMdTarget == null) {
			ensureTarget();
		}
		// All three children are required; with fewer, nothing is laid out.
		if (mTarget == null || mBgTarget == null || mMdTarget == null) {
			return;
		}
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (getChildCount() >= 2) {
			mBgTarget.layout(0, 0, width, mBgTarget.getMeasuredHeight());
			mMdTarget.layout(0, 0, width, mMdTarget.getMeasuredHeight());
			mMaxMarginTop = mBgTarget.getMeasuredHeight();
			mMinMarginTop = mMdTarget.getMeasuredHeight();
			// Example: a middle height of 100 and an offset of 50 put the content top at 150; the
			// content keeps the full parent height and extends below the parent.
			int mchildTop = mCurrentTargetOffsetTop + mMinMarginTop;
			mTarget.layout(0, mchildTop, width, height + mchildTop);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mTarget == null || mBgTarget == null || mMdTarget == null) {
			ensureTarget();
		}
		if (mTarget == null || mBgTarget == null || mMdTarget == null) {
			return;
		}
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	private void ensureTarget() {
		if (mTarget != null && mBgTarget != null && mMdTarget != null)
			return;
		if (getChildCount() >= 3) {
			mBgTarget = getChildAt(0);
			mMdTarget = getChildAt(1);
			mTarget = getChildAt(2);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = true;
		int y = (int) ev.getY();
		System.out.println("-------onInterceptTouchEvent-------"
				+ " \ncanScrollUp=" + canChildScrollUp()
				+ "\ncanScrollDown=" + canChildScrollDown());

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastPoint = y;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			animToCrrectPosition();
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves up; two thirds of the raw step, truncated, so
			// lastPoint 300 and y 330 give -20, a pull-down.
			int delY = ((lastPoint - y)) * 2 / 3;
			if(delY>0){
				isPulldown = false;
			}else{
				isPulldown = true;
			}
			// Pushing up while the content sits right under the middle view leaves the gesture to
			// default handling so the content itself can scroll.
			if (isPulldown == false && mCurrentTargetOffsetTop == 0){
			return super.onInterceptTouchEvent(ev);
			}
			if (Math.abs(delY) > moveMinDelay) {
				scrollState = STATE_CAN_SCROLL;
				return super.onInterceptTouchEvent(ev);
			}
			if (canChildScrollDown() || canChildScrollUp()) {
				// Default handling takes the gesture when this step would pull past the
				// background's bottom, push above the middle view's bottom, or the content cannot
				// scroll further toward its end; otherwise the layout claims it.
				if ((mCurrentTargetOffsetTop - delY) > (mMaxMarginTop - mMinMarginTop) && isPulldown || (mCurrentTargetOffsetTop - delY) < 0 && !isPulldown
						|| !canChildScrollDown()) {
				
					scrollState = STATE_CAN_SCROLL;
				} else {
					
					scrollState = STATE_CANNOT_SCROLL;
				}
			} else {

				// Content that cannot scroll either way is always intercepted, so every move goes
				// to onTouchEvent.
				return intercept;
			}

			lastPoint = y;
			// Returning true here routes the rest of the gesture to onTouchEvent, which drags the
			// content.
			intercept = scrollState != STATE_CANNOT_SCROLL ? super
					.onInterceptTouchEvent(ev) : true;
			return intercept;
		default:
			break;
		}
		intercept = super.onInterceptTouchEvent(ev);
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		System.out.println("onTouchEvent");
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastPoint = y;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			animToCrrectPosition();
			break;

		case MotionEvent.ACTION_MOVE:
			int delY = ((lastPoint - y)) * 2 / 3;
			if(delY>0){
				isPulldown = false;
			}else{
				isPulldown = true;
			}

			if (Math.abs(delY) > moveMinDelay) {
				
				scrollState = STATE_CAN_SCROLL;
				// The intercept call's result is ignored; it only re-evaluates scrollState and may
				// update lastPoint.
				onInterceptTouchEvent(ev);
			}
			// Steps that would leave the 0-to-range bounds are dropped rather than clamped; with a
			// range of 200, an offset of 190 and delY -20 give 210, so the content stays put.
			if ((mCurrentTargetOffsetTop - delY) > (mMaxMarginTop - mMinMarginTop) && isPulldown || (mCurrentTargetOffsetTop - delY) < 0 && !isPulldown) {
				scrollState = STATE_CAN_SCROLL;
				onInterceptTouchEvent(ev);
			}else{
				setTargetOffsetTopAndBottom(-delY);
			}
			lastPoint = y;
			break;

		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public boolean canChildScrollDown() {
		boolean canScrollUp = true;
		if (Build.VERSION.SDK_INT < 14) {
			if (mTarget instanceof AbsListView) {
				final AbsListView absListView = (AbsListView) mTarget;
				canScrollUp = absListView.getChildCount() > 0
						&& (absListView.getFirstVisiblePosition() > 0 || absListView
								.getChildAt(0).getTop() < absListView
								.getPaddingTop());
			} else {
				canScrollUp = mTarget.getScrollY() > 0;
			}

		} else {

			// Direction 1 asks whether the content can scroll further toward its end; below API 14
			// the list position or scrollY is used instead.
			canScrollUp = ViewCompat.canScrollVertically(mTarget,1);			

		}
		return canScrollUp;
	}


	public boolean canChildScrollUp() {
		boolean canScrollUp = true;
		if (Build.VERSION.SDK_INT < 14) {
			if (mTarget instanceof AbsListView) {
				final AbsListView absListView = (AbsListView) mTarget;
				canScrollUp = absListView.getChildCount() > 0
						&& (absListView.getFirstVisiblePosition() > 0 || absListView
								.getChildAt(0).getTop() < absListView
								.getPaddingTop());
			} else {
				canScrollUp = ViewCompat.canScrollVertically(mTarget,-1)
						|| mTarget.getScrollY() > 0;
			}
		} else {
			canScrollUp = ViewCompat.canScrollVertically(mTarget,-1);
		}
		return canScrollUp;
	}


	private void setTargetOffsetTopAndBottom(int offset) {
		mTarget.offsetTopAndBottom(offset);
		mCurrentTargetOffsetTop = mTarget.getTop() - mMinMarginTop;
		if (mMdTarget != null && mMaxMarginTop != mMinMarginTop) {
			// Alpha falls linearly with the offset: a range of 200 and an offset of 100 give 0.5.
			// The division is skipped when the range is zero.
			mMdTarget.setAlpha(1f - (float) mCurrentTargetOffsetTop
					/ (float) (mMaxMarginTop - mMinMarginTop));
		}
	}

	private void animToCrrectPosition() {
		animateOffsetToCorrectPosition(mCurrentTargetOffsetTop
				+ mMinMarginTop);
	}

	private int mFromPostion = 0;
	private final Animation mAnimateToCorrectPosition = new Animation() {
		@Override
		public void applyTransformation(float interpolatedTime, Transformation t) {
			int targetTop;
			// Snap rule: above three fifths of the background height the content goes to the
			// background's bottom, otherwise to the middle view's bottom. With a background of 300
			// the threshold is 180, so a start of 200 ends at 300 and a start of 150 ends at 100.
			if (mFromPostion > mMaxMarginTop * 3 / 5) {
				targetTop = mFromPostion
						+ (int) ((mMaxMarginTop - mFromPostion) * interpolatedTime);
			} else {
				targetTop = mFromPostion
						+ (int) ((mMinMarginTop - mFromPostion) * interpolatedTime);
			}
			// The absolute target is turned into a step relative to the current top, because
			// offsetTopAndBottom moves relatively.
			int offset = targetTop - mTarget.getTop();
			setTargetOffsetTopAndBottom(offset);
		}
	};

	private void animateOffsetToCorrectPosition(int from) {
		mFromPostion = from;
		mAnimateToCorrectPosition.reset();
		mAnimateToCorrectPosition.setDuration(ANIMATE_TO_TRIGGER_DURATION);
		mAnimateToCorrectPosition.setInterpolator(mDecelerateInterpolator);
		mTarget.clearAnimation();
		mTarget.startAnimation(mAnimateToCorrectPosition);
	}

}
