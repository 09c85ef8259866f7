/*
 * Adds pull-up load-more to the support library's pull-to-refresh layout, whose own gesture still
 * handles pull-down refresh. The first ViewGroup child is the content. When it cannot scroll
 * further toward its end, intercepted upward drags reach onTouchEvent, which moves it by three
 * fifths of the finger travel and never lets its top become positive. On release or cancel, a pull
 * of more than 80 dp fires onLoadMore once until setLoading(false) is called. The content then
 * animates back to 0 while isBacking is set.
 */
package com.common.korenpine.view.swipe;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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

/**
 * 自动加载更多
 * 
 * @see {@link SwipeLayout.OnPullListener}
 */
public class SwipeLayout extends SwipeRefreshLayout {
	/**
	 * Top of the content, zero or negative during a pull-up; onLayout reapplies it.
	 */
	private int mCurrentTargetOffsetTop = 0;
	private int mFromPostion = 0;
	private int loadMoreDelay;// 下拉加载更多的便宜距离
	private int moveMinDelay;// 下拉最小的便宜距离
	private static final int ANIMATE_TO_TRIGGER_DURATION = 360;
	/**
	 * 是否正在加载更多<br>
	 */
	private boolean isLoadingMore = false;
	private View childView;// 内涵View
	private AccelerateDecelerateInterpolator mDecelerateInterpolator;
	private static final float DECELERATE_INTERPOLATION_FACTOR = 1f;
	private OnPullListener listener;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		// 80 dp pull-up distance for load-more and 8 dp before any drag is considered, both
		// converted to pixels.
		loadMoreDelay = DensityUtil.dip2px(getContext(), 80);
		moveMinDelay = DensityUtil.dip2px(getContext(), 8);
		mDecelerateInterpolator = new AccelerateDecelerateInterpolator();
		setColorSchemeResources(R.color.nav_bg, R.color.green, R.color.yellow,
				R.color.red);
	}

	@Override
	public void setColorSchemeResources(int... colorResIds) {
		// The ids passed in are ignored; the four fixed colors are always applied.
		super.setColorSchemeResources(R.color.nav_bg, R.color.green,
				R.color.yellow, R.color.red);
	}

	private float mStartY;

	private boolean isBacking = false;

	private float mStartX = 0;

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
			int delX = (int) (mStartX - x);
			int delY = (int) (mStartY - y);
			// 如果左右移动的距离，大于上下移动距离的两倍，则不下拉
			if (Math.abs(delX) * 0.5f > Math.abs(delY)) {
				return result;
			}
			if (Math.abs(delY) < moveMinDelay) {
				return super.onInterceptTouchEvent(ev);
			}
			if (delY > 0) {
				isPulldown = false;
			} else {
				isPulldown = true;
			}
			// When the content cannot scroll toward its end, a pull-down from rest goes to the
			// parent's refresh gesture. Any other move resets mStartY and is intercepted, so
			// onTouchEvent drags the content.
			if (!canChildScrollDown()) {
				if (isPulldown && mCurrentTargetOffsetTop == 0) {
					result = super.onInterceptTouchEvent(ev);
				} else {
					mStartY = y;
					return true;
				}
			} else {
				// While the content can still scroll toward its end, the parent decides.
				result = super.onInterceptTouchEvent(ev);
			}
			return result;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		int x = (int) ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			animToBottom();
			break;
		case MotionEvent.ACTION_MOVE:
			int delX = (int) (mStartX - x);
			int delY = (int) (mStartY - y);
			 if(Math.abs(delX) * 0.5f > Math.abs(delY)){
				 this.onInterceptTouchEvent(ev);
			 }
			// Three fifths of the step gives the resistance; 50 px of finger travel moves the
			// content 30 px.
			delY = delY * 3 / 5;
			if (delY > 0) {
				isPulldown = false;
			} else {
				isPulldown = true;
			}
			if (canChildScrollDown()) {
				this.onInterceptTouchEvent(ev);
			} else {
				// never move the child below its resting position
				if (childView.getTop() - delY >= 0) {
					// Example: a top of -20 and delY of -30 would end at 10, so delY becomes -20
					// and the content stops exactly at 0.
					delY = childView.getTop();
				}
				setTargetOffsetTopAndBottom(-delY);
				mStartY = y;
			}
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void ensureChildView() {
		if (childView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// The first ViewGroup child is picked, and any child that is not a ViewGroup is
				// skipped.
				if (child instanceof ViewGroup){
					childView = child;
					break;
				}
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (childView == null) {
			ensureChildView();
		}
		if (childView == null) {
			return;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The parent positions its views first; the content is then laid out again inside the
		// padding and shifted by mCurrentTargetOffsetTop, so a drag survives a relayout.
		super.onLayout(changed, l, t, r, b);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (getChildCount() == 0) {
			return;
		}
		if (childView == null) {
			ensureChildView();
		}
		if (childView == null) {
			return;
		}
		final View child = childView;
		final int childLeft = getPaddingLeft();
		final int childTop = mCurrentTargetOffsetTop + getPaddingTop();
		final int childWidth = width - getPaddingLeft() - getPaddingRight();
		final int childHeight = height - getPaddingTop() - getPaddingBottom();
		child.layout(childLeft, childTop, childLeft + childWidth, childTop
				+ childHeight);
	}

	private void setTargetOffsetTopAndBottom(int offset) {
		childView.offsetTopAndBottom(offset);
		mCurrentTargetOffsetTop = childView.getTop();
	}

	public boolean canChildScrollDown() {
		boolean canScrollUp = true;
		if (Build.VERSION.SDK_INT < 14) {
			if (childView instanceof AbsListView) {
				final AbsListView absListView = (AbsListView) childView;
				canScrollUp = absListView.getChildCount() > 0
						&& (absListView.getFirstVisiblePosition() > 0 || absListView
								.getChildAt(0).getTop() < absListView
								.getPaddingTop());
			} else {
				canScrollUp = childView.getScrollY() > 0;
			}
		} else {
			canScrollUp = ViewCompat.canScrollVertically(childView,1);
		}
		return canScrollUp;
	}

	private void animToBottom() {
		// The load-more check runs before the return animation, using the offset at the moment of
		// release.
		isLoadMore();
		animateOffsetToCorrectPosition(mCurrentTargetOffsetTop);
	}

	/**
	 * 是否加载更多<br>
	 */
	private void isLoadMore() {
		isBacking = true;
		// Example: with loadMoreDelay at 160 px, a release at -200 fires onLoadMore and a release
		// at -100 does not. While isLoadingMore is true, no further call is made.
		if (-loadMoreDelay > mCurrentTargetOffsetTop && !isLoadingMore) {
			isLoadingMore = true;
			if (listener != null)
				listener.onLoadMore();
		}
	}

	/**
	 * 设置是否正在加载<br>
	 * 
	 * @param isLoading
	 */
	public void setLoading(boolean isLoading) {
		// Callers pass false once loading finishes, so the next long pull can fire onLoadMore
		// again.
		this.isLoadingMore = isLoading;
	}

	private final Animation mAnimateToCorrectPosition = new Animation() {
		@Override
		public void applyTransformation(float interpolatedTime, Transformation t) {
			int targetTop = mFromPostion
					+ (int) ((0 - mFromPostion) * interpolatedTime);
			int offset = targetTop - childView.getTop();
			setTargetOffsetTopAndBottom(offset);
			// isBacking clears only on a frame that computes no movement, for example every frame
			// when the release happened at rest.
			if (offset == 0)
				isBacking = false;
		}
	};

	private void animateOffsetToCorrectPosition(int from) {
		mFromPostion = from;
		mAnimateToCorrectPosition.reset();
		mAnimateToCorrectPosition.setDuration(ANIMATE_TO_TRIGGER_DURATION);
		mAnimateToCorrectPosition.setInterpolator(mDecelerateInterpolator);
		childView.clearAnimation();
		childView.startAnimation(mAnimateToCorrectPosition);
	}

	/**
	 * 设置加载更多监听<br>
	 * 
	 * @param listener
	 */
	public void setOnPullListener(OnPullListener listener) {
		this.listener = listener;
		// The same object is registered as the parent's refresh listener, so it receives both
		// onRefresh and onLoadMore.
		setOnRefreshListener(listener);
	}

	/**
	 * 下拉加载更多接口<br>
	 */
	public interface OnPullListener extends OnRefreshListener{
		void onLoadMore();
		void onRefresh();
	}

	public boolean isBacking() {
		return isBacking;
	}
}
