/*
 * Hosts a header as child 0 and a ListView as child 1, and lets a vertical drag resize the header
 * between minHeight and maxHeight while the list is scrolled to its first item.
 * onInterceptTouchEvent fills in the sizes lazily on its first call and decides when a drag
 * starts. onTouchEvent then feeds finger movement to pullEvent and, on release, calls
 * smoothScrollBack. smoothScrollBack uses a 200 ms linear ValueAnimator to settle the header at
 * whichever end lies on the far side of anchorHeight. OnPullZoomListener receives every
 * intermediate height and the final one.
 */
package com.common.korenpine.view.pulltozoom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;

public class PullToZoomView extends LinearLayout  {
    private final String TAG = PullToZoomView.class.getSimpleName();
    protected OnPullZoomListener onPullZoomListener;
    /**
     * Zero means not yet known: the first intercepted touch reads the header's laid-out height
     * into it, unless setMaxHeight has already stored a non-zero value.
     */
    private int maxHeight = 0;
    private int minHeight = 0;
    private int currentHeight = 0;
    /**
     * Computed once, so minHeight must be set before the first touch. With minHeight 200 and
     * maxHeight 600 it becomes 400.
     */
    private int anchorHeight = 0;
    /**
     * Height the list is stretched to, so that shrinking the header by the full range leaves no
     * empty gap below the list.
     */
    private int listViewMaxHeight = 0;
    private float mLastMotionY;
    private float mLastMotionX;
    private Context mContext;
    //触发滚动的最小滚动距离
    private int mTouchSlop;
    private ValueAnimator mValueAnimator;
    /**
     * Once true, later events go straight to onTouchEvent. It is cleared on UP, on CANCEL and when
     * the settle animation ends.
     */
    private boolean mIsBeingDragged;
    private ListView mListView;
    private View mHeaderView;

    @SuppressLint("NewApi")
    public PullToZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public PullToZoomView(Context context) {
        this(context, null);
    }

    public PullToZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        ViewConfiguration localViewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = localViewConfiguration.getScaledTouchSlop();
        // A single animator is reused. smoothScrollBack resets its start and end values before
        // each start.
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.setDuration(200);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {

                if (null == mListView) {
                    return;
                }
                if (null == mHeaderView) {
                    mHeaderView = PullToZoomView.this.getChildAt(0);
                }
                if (null != mHeaderView) {
                    // Writing the animated value into currentHeight lets a drag that begins right
                    // after the animation continue from the height on screen.
                    currentHeight = ((Integer) animation.getAnimatedValue())
                            .intValue();
                    ViewGroup.LayoutParams localLayoutParams = mHeaderView
                            .getLayoutParams();
                    localLayoutParams.height = currentHeight;
                    mHeaderView.setLayoutParams(localLayoutParams);

                    if (null != onPullZoomListener) {
                        onPullZoomListener.onPullZooming(currentHeight);
                    }
                }
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clears the flag so the next gesture has to pass the slop and direction checks
                // again.
                mIsBeingDragged = false;

                if (null != onPullZoomListener) {
                    onPullZoomListener.onPullZoomEnd(currentHeight);
                }
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The cast requires the second child to be a ListView, and the size setup below requires a
        // header at index 0.
        if (null == mListView) {
            mListView = (ListView) getChildAt(1);
        }

        if (null == mHeaderView) {
            mHeaderView = getChildAt(0);
        }

        if (maxHeight == 0) {
            maxHeight = mHeaderView.getHeight();
            currentHeight = maxHeight;
        }
        // This is the midpoint of the range, for example 200 + (600 - 200) / 2 = 400.
        if (anchorHeight == 0) {
            anchorHeight = minHeight + (maxHeight - minHeight) / 2;
        }
        if (listViewMaxHeight == 0) {

            // For a 1000 px list with a 200 to 600 header range, the list's layout height becomes
            // 1400.
            listViewMaxHeight = mListView.getHeight() + (maxHeight - minHeight);
            if (listViewMaxHeight > mListView.getHeight()) {
                ViewGroup.LayoutParams lp = mListView.getLayoutParams();
                lp.height = listViewMaxHeight;
                mListView.setLayoutParams(lp);
            }
        }

        int action = ev.getAction();
        if ((action == MotionEvent.ACTION_CANCEL)
                || (action == MotionEvent.ACTION_UP)) {
            mIsBeingDragged = false;
            return false;
        }

        // While no drag is active, DOWN and MOVE are inspected here. Once a drag is active, every
        // event is claimed by returning true at the bottom.
        if ((action == MotionEvent.ACTION_DOWN) || (!mIsBeingDragged)) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (isReadyForDrag()) {
                        mLastMotionY = ev.getY();
                        mLastMotionX = ev.getX();
                        mIsBeingDragged = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isReadyForDrag()) {
                        float y = ev.getY();
                        float x = ev.getX();
                        float absDiffX = Math.abs(x - mLastMotionX);
                        // Kept signed despite its name: a positive value means the finger moved
                        // down.
                        float absDiffY = y - mLastMotionY;

                        // A downward pull may only start from the collapsed header, and an upward
                        // push only from the fully expanded one. Any other move is left to the
                        // list.
                        if (!((absDiffY > 0F && isReadyForDragDown())
                                || (absDiffY < 0F && isReadyForDragUp()))) {
                            return super.onInterceptTouchEvent(ev);
                        }

                        // The drag starts only after the vertical move passes the system touch
                        // slop and exceeds the horizontal move. The start point then resets so the
                        // first step is not a jump.
                        if ((Math.abs(absDiffY) > mTouchSlop)
                                && (Math.abs(absDiffY) > absDiffX)) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                        }
                    }
                    break;
            }
            return mIsBeingDragged;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean doneHandledTouchEvent = false;

        // A DOWN that touches a screen edge is declined, so the gesture goes to other views.
        if ((ev.getAction() == MotionEvent.ACTION_DOWN) && (ev.getEdgeFlags() != 0)) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isReadyForDrag()) {
                    break;
                }
                mLastMotionY = ev.getY();
                mLastMotionX = ev.getX();
                doneHandledTouchEvent = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    break;
                }

                // The delta from the previous MOVE is applied incrementally, so the header follows
                // the finger one step at a time.
                int lastDiffY = (int) (ev.getY() - mLastMotionY);
                pullEvent(lastDiffY);

                mLastMotionY = ev.getY();
                mLastMotionX = ev.getX();
                doneHandledTouchEvent = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!mIsBeingDragged) {
                    break;
                }
                smoothScrollBack();
                doneHandledTouchEvent = true;
                break;
        }
        return doneHandledTouchEvent;
    }

    private void pullEvent(int lastDiffY) {
        if (null == mListView) {
            return;
        }

        if (null == mHeaderView) {
            mHeaderView = getChildAt(0);
        }

        if (null != mHeaderView) {
            // Clamped to the range: at 580 px, a +50 step yields 600 when maxHeight is 600.
            currentHeight += lastDiffY;
            if (currentHeight > maxHeight)
                currentHeight = maxHeight;

            if (currentHeight < minHeight)
                currentHeight = minHeight;

            ViewGroup.LayoutParams localLayoutParams = mHeaderView
                    .getLayoutParams();
            localLayoutParams.height = currentHeight;
            mHeaderView.setLayoutParams(localLayoutParams);
            if (null != onPullZoomListener) {
                onPullZoomListener.onPullZooming(currentHeight);
            }
        }
    }

    @SuppressLint("NewApi")
    private void smoothScrollBack() {
        if (null == mListView) {
            return;
        }
        // A header already at an end needs no animation, so the end callback fires straight away.
        // Otherwise it fires from onAnimationEnd.
        if ((currentHeight == maxHeight) || (currentHeight == minHeight)) {
            if (null != onPullZoomListener) {
                onPullZoomListener.onPullZoomEnd(currentHeight);
            }
            return;
        }
        // With anchor 400, a release at 450 animates to maxHeight, and a release at 400 or below
        // animates to minHeight.
        if (currentHeight > anchorHeight) {
            mValueAnimator.setIntValues(currentHeight, maxHeight);
            mValueAnimator.start();
        } else if (currentHeight <= anchorHeight) {
            mValueAnimator.setIntValues(currentHeight, minHeight);
            mValueAnimator.start();
        }
    }

    private boolean isReadyForDrag() {
        boolean doneReadyForDrag = false;
        if (null == mListView) {
            return doneReadyForDrag;
        }
        // Dragging is only considered while the list's first item is visible and the header's
        // bottom edge is not above this layout's top.
        if ((mListView.getFirstVisiblePosition() == 0)) {
            if (null == mHeaderView) {
                mHeaderView = getChildAt(0);
            }
            if (null != mHeaderView) {
                int listViewFromTop = mHeaderView.getTop()
                        + mHeaderView.getHeight();
                int listeViewToTop = 0;
                if (listViewFromTop >= listeViewToTop) {
                    doneReadyForDrag = true;
                }
            }
        }
        return doneReadyForDrag;
    }

    private boolean isReadyForDragDown() {
        boolean doneReady = false;
        if (null == mListView) {
            return doneReady;
        }
        if ((mListView.getFirstVisiblePosition() == 0)) {
            if (null == mHeaderView) {
                mHeaderView = getChildAt(0);
            }
            if (null != mHeaderView) {
                int listViewFromTop = mHeaderView.getTop()
                        + mHeaderView.getHeight();
                int listeViewToTop = 0;
                // Additionally requires the header to be fully collapsed, which makes a downward
                // pull the only way to expand it.
                if (listViewFromTop >= listeViewToTop
                        && mHeaderView.getHeight() == minHeight) {
                    doneReady = true;
                }
            }
        }
        return doneReady;
    }

    private boolean isReadyForDragUp() {
        boolean doneReady = false;
        if (null == mListView) {
            return doneReady;
        }
        if ((mListView.getFirstVisiblePosition() == 0)) {
            if (null == mHeaderView) {
                mHeaderView = getChildAt(0);
            }
            if (null != mHeaderView) {
                int listViewFromTop = mHeaderView.getTop()
                        + mHeaderView.getHeight();
                int listeViewToTop = 0;
                // The mirror rule: an upward push is allowed only when the header is at maxHeight.
                if (listViewFromTop >= listeViewToTop
                        && mHeaderView.getHeight() == maxHeight) {
                    doneReady = true;
                }
            }
        }
        return doneReady;
    }

    public int getMaxHeight() {

        return maxHeight;
    }

    /**
     * Also moves currentHeight to the new maximum, so the next pull starts from a fully expanded
     * header.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        currentHeight = this.maxHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public int getAnchorHeight() {
        return anchorHeight;
    }

    public ListView getmListView() {
        return mListView;
    }

    /**
     * A list set here skips the child-1 lookup in onInterceptTouchEvent.
     */
    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }

    public View getmHeaderView() {
        return mHeaderView;
    }

    public void setmHeaderView(View mHeaderView) {
        this.mHeaderView = mHeaderView;
    }

    public OnPullZoomListener getOnPullZoomListener() {
        return onPullZoomListener;
    }

    public void setOnPullZoomListener(OnPullZoomListener onPullZoomListener) {
        this.onPullZoomListener = onPullZoomListener;
    }

    /**
     * Both callbacks receive the header height in pixels. onPullZoomEnd is delivered either from
     * smoothScrollBack or when the settle animation finishes.
     */
    public interface OnPullZoomListener {
        public void onPullZooming(int currentHeight);

        public void onPullZoomEnd(int currentHeight);
    }
}
