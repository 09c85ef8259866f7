/*
 * Lays out children left to right in wrapped rows and lets the user drag its own height between
 * one row (MinPostion) and all rows (MaxPostion). onLayout places the children and derives those
 * bounds together with the row and column counts. Touch moves resize the layout through
 * setTargetHeightByDelay, and on release animateToCorrectPosition snaps it to one bound. When
 * collapsed, currentOffset shifts the children upward so that the focused row stays visible.
 * OnAutoLayoutListener hears when a bound is reached and when the child count changes.
 */
package com.common.korenpine.view.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.common.korenpine.R;
import com.common.korenpine.util.DensityUtil;

/**
 * 自适应高度的Layout
 */
public class AutoLayout extends ViewGroup {
    /**
     * Values of scrollState, passed to onPull when the height lands exactly on a bound.
     */
    public static final int SCROLL_MIX = 1;         // 最小高度
    public static final int SCROLL_MAX = 2;
    public static final int SCROLL_ING = 3;
    private static final int ANIMATE_TO_TRIGGER_DURATION = 360;
    private static final float DECELERATE_INTERPOLATION_FACTOR = 1f;
    private OnAutoLayoutListener listener;
    private AccelerateDecelerateInterpolator mDecelerateInterpolator;
    private int mStartPoint = 0;
    /**
     * 42 dp in pixels. It sets the height on first layout and also serves as both bounds until the
     * children wrap onto a second row.
     */
    private final int DEFAULT_HEIGHT = DensityUtil.dip2px(getContext(), 42); //默认高度
    private int MinPostion = DEFAULT_HEIGHT;
    private int MaxPostion = DEFAULT_HEIGHT;
    /**
     * Height captured when an animation starts. Each animation interpolates from it toward its
     * target.
     */
    private int mFromPostion = 0;
    private int mFromOffset = 0;
    private int moveMinDelay = DensityUtil.dip2px(getContext(), 8); //最小滑动触发间隔
    private final int DP_20 = DensityUtil.dip2px(getContext(), 20);
    /**
     * Last height read from the measure spec. It is used to detect height changes and to scale the
     * settle duration.
     */
    private int lastHeight = 0;
    private int lastDelay = 0;
    /**
     * Shifts the snap threshold toward the drag direction. Its sign depends on isPullDown.
     */
    private int middlePosition = 0; //回弹
    private int lineNumber = 0;
    /**
     * One-based row index that the collapsed view keeps visible.
     */
    private int focusLineNumber = 1;
    private int columnNumber = 0;
    private boolean isFristLayout = true;
    private boolean isChildChanged = false;
    private int lastChildCount = 0;
    private boolean isPullDown = false;
    private int scrollState = SCROLL_MIX;
    /**
     * Vertical shift applied to every child in onLayout. It is zero or negative.
     */
    private int currentOffset = 0;
    private final Animation mAnimateToCorrectPosition = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int targetTop = 0;
            // Example with MaxPostion 300 and DP_20 of 40: after a pull down the threshold is 150
            // - 100 + 40 = 90, so a release at 120 expands. After a push up it is 150 + 100 + 40 =
            // 290, so a release at 250 collapses.
            if (mFromPostion < MaxPostion / 2 - middlePosition + DP_20) {
                targetTop = (int) ((mFromPostion - MinPostion) * (1 - interpolatedTime)) + MinPostion;
            } else {
                targetTop = (int) ((mFromPostion - MaxPostion) * (1 - interpolatedTime)) + MaxPostion;
            }
            setLayoutHeight(targetTop);
        }
    };
    private final Animation mAnimationToUp = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int targetTop = 0;
            // Linear blend from the start height to the bound: at t=0 this is mFromPostion, and at
            // t=1 it is MinPostion.
            targetTop = (int) ((mFromPostion - MinPostion) * (1 - interpolatedTime)) + MinPostion;
            setLayoutHeight(targetTop);
        }
    };
    private final Animation mAnimationToDown = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int targetTop = 0;
            targetTop = (int) ((mFromPostion - MaxPostion) * (1 - interpolatedTime)) + MaxPostion;
            setLayoutHeight(targetTop);
        }
    };
    private final Animation mAnimationToRightOffset = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int targetOffset = 0;
            // The offset that moves the focused row to the top of the current height. It is capped
            // at 0 when that row already fits.
            targetOffset = mFromPostion - focusLineNumber * MinPostion > 0 ? 0 : mFromPostion - focusLineNumber * MinPostion;
            currentOffset = (int) (mFromOffset * (1 - interpolatedTime) + targetOffset * interpolatedTime);  //interpolatedTime 0--1 由0-1非线性增加
            // Re-applying the same params requests a new layout, so onLayout re-places the
            // children with the new currentOffset.
            setLayoutParams(getLayoutParams());
            // On the final frame the reached offset is stored, so the next offset animation starts
            // from it.
            if (interpolatedTime - 1 == 0) {
                mFromOffset = currentOffset;
            }
        }
    };

    public AutoLayout(Context context) {
        super(context);
        init(context);
    }

    public AutoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        setBackgroundColor(getResources().getColor(R.color.common_bg));
        setClickable(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int width = getMeasuredWidth();
        int curW = 0;
        int curH = 0;
        lineNumber = 1;
        int count = getChildCount();
        // The listener is told of new row and column counts only after the child count changes.
        if (lastChildCount != count) {
            isChildChanged = true;
            lastChildCount = count;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(curW, curH + currentOffset, curW + child.getMeasuredWidth(), curH + currentOffset + child.getMeasuredHeight());
            curW += child.getMeasuredWidth();
            // Counts children placed so far in this row, assuming equal widths. columnNumber keeps
            // the largest count seen.
            int tempColumnNumber = curW / child.getMeasuredWidth();
            columnNumber = tempColumnNumber > columnNumber ? tempColumnNumber : columnNumber;
            // The row wraps when another child of this width would not fit. For example, with
            // width 1000 and 300 px children, the wrap comes after the third child, giving
            // MinPostion 100 and MaxPostion 200 when each child is 100 tall.
            if (child.getMeasuredWidth() + curW > width && count > i + 1) {
                lineNumber++;
                curW = 0;
                curH += child.getMeasuredHeight();
                MinPostion = child.getMeasuredHeight();
                MaxPostion = child.getMeasuredHeight() + curH;
            }
        }

        if (isChildChanged) {
            if (listener != null) {
                listener.onReload(lineNumber, columnNumber);
            }
            isChildChanged = false;
        }
        // Collapses to DEFAULT_HEIGHT only on the very first layout.
        if (isFristLayout) {
            setLayoutHeight(DEFAULT_HEIGHT);
            isFristLayout = false;
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Recomputes the child offset from the height being measured, before this view is shifted
        // by it.
        changeSelectedLineOffset(height);
        this.offsetTopAndBottom(currentOffset);
    }


    public int getLineNumber() {
        return lineNumber;
    }

    public int getcolumnNumber() {
        return columnNumber;
    }

    private void setTargetHeightByDelay(int ydelay) {
        LayoutParams param = getLayoutParams();
        // A step that would leave the range is dropped entirely rather than clamped. The bounds
        // are reached exactly only through the snap animations.
        if (param.height - ydelay >= MinPostion && param.height - ydelay <= MaxPostion) {
            param.height = param.height - ydelay;
            setLayoutParams(param);
            setScrollState(param.height);
        }
    }

    private void setLayoutHeight(int height) {
        LayoutParams param = getLayoutParams();
        // Skipping an unchanged height avoids a relayout and repeated onPull calls on animation
        // frames.
        if (param.height != height) {
            param.height = height;
            setLayoutParams(param);
            setScrollState(height);
        }
    }

    private void setScrollState(int height) {
        if (height == MinPostion) {
            scrollState = SCROLL_MIX;
            if (listener != null) {
                listener.onPull(SCROLL_MIX);
            }
        } else if (height == MaxPostion) {
            scrollState = SCROLL_MAX;
            if (listener != null) {
                listener.onPull(SCROLL_MAX);
            }
        } else {
            scrollState = SCROLL_ING;
        }

    }

    private void changeSelectedLineOffset(int height) {
        if (height != lastHeight) {
            lastHeight = height;
            // Example: MinPostion 100, focusLineNumber 3, height 100. Then num is 1, which is at
            // most 2, so the offset becomes 100 - 300 = -200 and row 3 moves to the top.
            int num = height / MinPostion;
            if (num <= (focusLineNumber - 1)) {
                currentOffset = height - focusLineNumber * MinPostion;
            } else {
                currentOffset = 0;
            }
        }
    }


    private int getLayoutHeight() {
        return getLayoutParams().height;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int deltaY = 0;
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartPoint = y;
                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = mStartPoint - y;
                // A vertical move of at least 8 dp from DOWN, or any move while the height sits
                // between the bounds, takes the gesture away from the children.
                if (Math.abs(deltaY) >= moveMinDelay || scrollState == SCROLL_ING) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int deltaY = 0;
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartPoint = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                animateToCorrectPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = mStartPoint - y;
                // Positive when the finger moves up, which shrinks the layout. A 30 px move is
                // damped to 20.
                deltaY = deltaY * 2 / 3;
                isPullDown = deltaY < 0;
                lastDelay = deltaY;
                setTargetHeightByDelay(deltaY);
                mStartPoint = y;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void animateToCorrectPosition() {
        clearAnimation();
        if (isPullDown) {
            // A third of the full height, for example 100 when MaxPostion is 300.
            middlePosition = MaxPostion / 3;
        } else {
            middlePosition = -MaxPostion / 3;
        }

        mFromPostion = getLayoutHeight();
        mAnimateToCorrectPosition.reset();
        // Faster final moves on taller layouts shorten the animation by up to 210 ms. Example: 20
        // × 300 / (84 × 2) = 35, which gives 325 ms.
        int temp = Math.abs(lastDelay) * lastHeight / (DEFAULT_HEIGHT * 2);
        mAnimateToCorrectPosition.setDuration(ANIMATE_TO_TRIGGER_DURATION - (temp > 210 ? 210 : temp));
        mAnimateToCorrectPosition.setInterpolator(mDecelerateInterpolator);
        startAnimation(mAnimateToCorrectPosition);
    }

    public void animToRightOffset() {
        mFromPostion = getLayoutHeight();
        mFromOffset = currentOffset;
        mAnimationToRightOffset.reset();
        mAnimationToRightOffset.setDuration(ANIMATE_TO_TRIGGER_DURATION - 120);
        mAnimationToRightOffset.setInterpolator(mDecelerateInterpolator);
        clearAnimation();
        startAnimation(mAnimationToRightOffset);
    }

    public void setFocusLineNumber(int currentIndex) {
        if (columnNumber != 0) {
            // The focused row comes from the child index. For example, index 7 with 3 columns
            // gives row 3.
            int line = (currentIndex / columnNumber) + 1;
            if (focusLineNumber != line) {
                focusLineNumber = line;
                animToRightOffset();
            }

        }
    }

    public void pullDown() {
        // Animates from the current height to MaxPostion, that is, fully expanded.
        mFromPostion = getLayoutHeight();
        mAnimationToDown.reset();
        mAnimationToDown.setDuration(ANIMATE_TO_TRIGGER_DURATION - 40);
        mAnimationToDown.setInterpolator(mDecelerateInterpolator);
        clearAnimation();
        startAnimation(mAnimationToDown);
    }

    public void pullUp() {
        mFromPostion = getLayoutHeight();
        mAnimationToUp.reset();
        mAnimationToUp.setDuration(ANIMATE_TO_TRIGGER_DURATION - 40);
        mAnimationToUp.setInterpolator(mDecelerateInterpolator);
        clearAnimation();
        startAnimation(mAnimationToUp);
    }

    public void setOnAutoLayoutListener(OnAutoLayoutListener listener) {
        this.listener = listener;
    }

    public interface OnAutoLayoutListener {
        void onPull(int state);

        /**
         * Called from onLayout with lineNumber and columnNumber, in that order.
         */
        void onReload(int height, int column);
    }
}
